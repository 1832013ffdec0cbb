/*
 * Renders count cells, hiding zero and colouring the background by whether the column is editable.
 */
package rensaza.table;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class CountRenderer
        extends DefaultTableCellRenderer {

    /*
     Constants
    */

    private static final Color EDITABLE_COLOUR =
            new Color(235, 255, 255);

    private static final Color NOT_EDITABLE_COLOUR =
            new Color(255, 255, 204);

    /*
     Fields
    */

    private final boolean editable;

    /*
      Constructor
     */

    public CountRenderer(boolean editable) {
        this.editable = editable;
    }

    /*
    Implement TableCellRenderer interface.
     */

    @Override
    public Component
    getTableCellRendererComponent(JTable table,
                                  Object value,
                                  boolean isSelected,
                                  boolean hasFocus,
                                  int row, int column) {

        super.getTableCellRendererComponent(
                table, value, isSelected,
                hasFocus, row, column);

        // Editable cells keep their colour even when selected; only non-editable selected cells
        // take the selection background.
        setBackground(editable ? EDITABLE_COLOUR
                : isSelected ?
                table.getSelectionBackground()
                : NOT_EDITABLE_COLOUR);
        // The foreground follows the same split, so the selection text colour applies only to
        // non-editable selected cells.
        setForeground(!editable &&
                        isSelected ?
                        table.getSelectionForeground() :
                        table.getForeground());
        return this;
    }

    @Override
    public void setValue(Object value) {
        // Only text exactly equal to "0" is hidden: Integer 0 shows blank, while a Double 0.0
        // prints as "0.0".
        if (value != null && !value.toString().equals("0")) {
            setText(value + "");
        } else {
            setText("");
        }
    }
}
