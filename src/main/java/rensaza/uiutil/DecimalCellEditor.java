package rensaza.uiutil;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * Editor of a decimal number cell in a text field (typically one that only takes decimals);
 * the value is a Double, or null when the field is left empty.
 */
public class DecimalCellEditor extends DefaultCellEditor {

    private final JTextField textField;
    private final Integer precision;

    public DecimalCellEditor(JTextField textField) {
        this(textField, null);
    }

    /**
     * @param precision the number of decimals shown when editing starts (null: as held)
     */
    public DecimalCellEditor(JTextField textField, Integer precision) {
        super(textField);
        this.textField = textField;
        this.precision = precision;
        // A double click starts editing, so a single click only selects the cell.
        setClickCountToStart(2);
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        Component c = super.getTableCellEditorComponent(table, value, isSelected, row, column);
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            // A DecimalTextField applies its display multiplier and rounding itself. Without a
            // precision, up to 15 decimals are shown.
            if (textField instanceof DecimalTextField) {
                ((DecimalTextField) textField).setDoubleValue(d, precision != null ? precision : 15);
            } else {
                // new BigDecimal(d) takes the exact binary value. With precision 2, 1.005 is held
                // as 1.00499… and shows as "1", while 2.50 shows as "2.5".
                textField.setText(precision != null
                        ? new java.math.BigDecimal(d).setScale(precision, java.math.RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()
                        : Double.toString(d));
            }
        } else {
            // A non-numeric value is shown as its text, and null as an empty field.
            textField.setText(value == null ? "" : value.toString());
        }
        return c;
    }

    /**
     * @return the number typed, or null for an empty field
     */
    @Override
    public Object getCellEditorValue() {
        if (textField instanceof DecimalTextField) {
            // This is in held units, so the table receives the value divided by the display
            // multiplier.
            return ((DecimalTextField) textField).getDoubleValue();
        }
        String text = textField.getText().trim();
        // Throws NumberFormatException for text that is not a number, which stopCellEditing
        // catches.
        return text.isEmpty() ? null : Double.valueOf(text);
    }

    /**
     * Refuses to stop editing while the text is not a number.
     */
    @Override
    public boolean stopCellEditing() {
        try {
            // The value is parsed only to check it. On a failure the editor beeps and stays open.
            getCellEditorValue();
        } catch (NumberFormatException e) {
            java.awt.Toolkit.getDefaultToolkit().beep();
            return false;
        }
        return super.stopCellEditing();
    }
}
