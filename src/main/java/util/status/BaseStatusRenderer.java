package util.status;

import java.awt.Color;
import java.awt.Component;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Table renderer for status values: the text comes from {@link #getTextFromItem(Object)} and the
 * foreground is the item's status colour when the item carries one.
 */
public abstract class BaseStatusRenderer extends DefaultTableCellRenderer {

    /** @return the text shown for a cell value */
    public abstract String getTextFromItem(Object dbItem);

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        // Passes null so the superclass sets colours and borders without using the value's own
        // text; the text comes from getTextFromItem next.
        super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
        setText(getTextFromItem(value));
        Color fg = null;
        if (value instanceof SbugsStatus) {
            fg = ((SbugsStatus) value).getStatus();
        }
        // The selection colour takes precedence over the status colour.
        if (isSelected) {
            setForeground(table.getSelectionForeground());
        } else {
            setForeground(fg != null ? fg : table.getForeground());
        }
        return this;
    }
}
