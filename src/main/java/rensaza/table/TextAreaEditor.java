/*
 * Edits a text cell through a button: the cell shows the button renderer, and clicking it opens a
 * word-wrapping text area in an OK/Cancel dialog. The text is captured when editing starts and
 * replaced only on OK, which stops editing so the table reads it back. Cancel cancels editing.
 */
package rensaza.table;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.TableCellEditor;

/**
 * Editor of a text cell that may hold several lines: the "..." button opens the text in a text
 * area.
 */
public class TextAreaEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {

    private final JFrame parent;
    private final ButtonRenderer renderer = new ButtonRenderer("");
    /**
     * Set when editing starts and read by the dialog; null when the cell was null, which the
     * dialog shows as empty.
     */
    private String text;

    public TextAreaEditor(JFrame parent) {
        this.parent = parent;
        renderer.getButton().addActionListener(this);
    }

    @Override
    public Object getCellEditorValue() {
        return text;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        text = value == null ? null : value.toString();
        // Drawn as selected and focused so the button looks active while editing.
        return renderer.getTableCellRendererComponent(table, value, true, true, row, column);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        JTextArea area = new JTextArea(text == null ? "" : text);
        area.setLineWrap(true);
        area.setWrapStyleWord(true);
        JScrollPane scroll = new JScrollPane(area);
        scroll.setPreferredSize(new Dimension(350, 150));
        int opt = JOptionPane.showConfirmDialog(parent, scroll, "Text", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        if (opt == JOptionPane.OK_OPTION) {
            text = area.getText();
            fireEditingStopped();
        } else {
            fireEditingCanceled();
        }
    }
}
