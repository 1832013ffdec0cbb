/*
 * Edits a text cell in a JTextField placed inside the NullableRenderer's panel, next to that
 * renderer's erase button. Pressing the button empties the field and ends editing, and an empty
 * text is always reported as null, so clearing by hand and by button give the same result. Editing
 * starts on a single click.
 */
package rensaza.table;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;

public class NullableStringEditor extends DefaultCellEditor implements ActionListener, TableCellEditor {

    final NullableRenderer renderer;

    public NullableStringEditor(String nullText) {
        super(new JTextField());
        renderer = new NullableRenderer(nullText);
        init();
    }

    private void init() {
        this.setClickCountToStart(1);
        renderer.button.addActionListener(this);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The JTextField delegate turns null into empty text, which getCellEditorValue then
        // reports as null.
        delegate.setValue(null);
        fireEditingStopped();
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {

        // The renderer's panel is borrowed for its background and label sizing, then its children
        // are replaced by the text field, glue and the erase button.
        JPanel panel = (JPanel) renderer.getTableCellRendererComponent(table, value, isSelected, isSelected, row, column);
        delegate.setValue(value);
        panel.removeAll();
        panel.add(editorComponent);
        panel.add(Box.createHorizontalGlue());
        panel.add(renderer.button);

        return panel;
    }

    @Override
    public Object getCellEditorValue() {
        Object o = this.delegate.getCellEditorValue();
        // For example, a field containing "" returns null, while " " is not empty and is returned
        // as it is.
        if ( o.toString().isEmpty()) {
            return null;
        }
        return o;
    }
}
