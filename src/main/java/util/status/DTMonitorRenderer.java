package util.status;

import java.awt.Component;
import javax.swing.JTable;

/**
 * Renders an organiser cell: the monitor's text in its status colour, with workspace and
 * database descriptions as the tooltip.
 */
public class DTMonitorRenderer extends BaseStatusRenderer {

    @Override
    public String getTextFromItem(Object dbItem) {
        return dbItem == null ? "" : dbItem.toString();
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        // Sets the text and status colour; only the tooltip is added here.
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if (value instanceof DTMonitor) {
            DTMonitor m = (DTMonitor) value;
            setToolTipText("<html>Workspace: " + m.getStatusString() + "<br>Database: " + m.dbStatusString() + "</html>");
        } else {
            // Cleared for other values because the one renderer component is reused for every
            // cell.
            setToolTipText(null);
        }
        return this;
    }
}
