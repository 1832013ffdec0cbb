/*
 * Renders a log definition cell as a clearable button. A LogDef value is shown as "custom". Any
 * other value, an abbreviation string or null, is passed on as null, for which the superclass was
 * given "<Default>".
 */
package rensaza.table;

import java.awt.Component;

import javax.swing.JTable;

import model3.LogDef;

public class LogDefRenderer extends ButtonRenderer {

    public LogDefRenderer() {
        super("<Default>");
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        canClear(true);
        if (value instanceof LogDef) {
            value = "custom";
        } else { // string value, not a LogDef
            value = null;
        }
        return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }
}
