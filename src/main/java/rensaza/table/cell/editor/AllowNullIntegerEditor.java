package rensaza.table.cell.editor;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

/**
 * Editor of an Integer cell that can also be emptied: the value is the whole number typed, or
 * null for an empty cell. Text that is not a whole number can't be committed.
 */
public class AllowNullIntegerEditor extends DefaultCellEditor {

    public AllowNullIntegerEditor() {
        super(new JTextField());
        ((JTextField) editorComponent).setHorizontalAlignment(SwingConstants.RIGHT);
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        JTextField field = (JTextField) super.getTableCellEditorComponent(table, value, isSelected, row, column);
        // Reset to black each time editing starts, which clears the red mark left by a rejected
        // entry.
        field.setBorder(new LineBorder(Color.BLACK));
        field.setText(value == null ? "" : value.toString());
        return field;
    }

    @Override
    public Object getCellEditorValue() {
        String text = ((JTextField) editorComponent).getText().trim();
        // Spaces around the text are dropped: "  " gives null and " 12 " gives 12. Text such as
        // "1.5", or a number beyond the int range, throws NumberFormatException.
        return text.isEmpty() ? null : Integer.valueOf(text);
    }

    @Override
    public boolean stopCellEditing() {
        try {
            // Parsed only to test the text. A failure marks the field red, and editing stays open.
            getCellEditorValue();
        } catch (NumberFormatException e) {
            ((JTextField) editorComponent).setBorder(new LineBorder(Color.RED));
            return false;
        }
        return super.stopCellEditing();
    }
}
