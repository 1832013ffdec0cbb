package util.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Cell editor for Color cells: a colour chooser opens on the cell.
 */
public class ColorEditor extends AbstractCellEditor implements TableCellEditor {

    private final JButton button = new JButton();
    private final boolean singleClick;
    private Color colour;

    /**
     * Private: instances are made only through setUpColorEditor, one per table.
     */
    private ColorEditor(boolean singleClick) {
        this.singleClick = singleClick;
        button.setBorderPainted(false);
        button.addActionListener(e -> {
            // The chooser is modal, so editing stops only after it closes; cancelling keeps the
            // colour the cell had.
            Color c = JColorChooser.showDialog(button, "Choose a colour", colour);
            if (c != null) {
                colour = c;
            }
            fireEditingStopped();
        });
    }

    /** Installs the editor for Color columns, opening on a single click. */
    public static void setUpColorEditor(JTable table) {
        setUpColorEditor(table, true);
    }

    /**
     * Installs the editor for Color columns.
     *
     * @param singleClick whether a single click opens the chooser (else a double click)
     */
    public static void setUpColorEditor(JTable table, boolean singleClick) {
        table.setDefaultEditor(Color.class, new ColorEditor(singleClick));
    }

    @Override
    public boolean isCellEditable(EventObject e) {
        if (e instanceof MouseEvent) {
            // Counts clicks of one sequence, so when a double click is needed the first click does
            // not start editing.
            return ((MouseEvent) e).getClickCount() >= (singleClick ? 1 : 2);
        }
        // Edits started without a mouse show the button and open the chooser only when it is
        // pressed.
        return true;
    }

    @Override
    public Object getCellEditorValue() {
        return colour;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        colour = value instanceof Color ? (Color) value : null;
        button.setBackground(colour);
        return button;
    }
}
