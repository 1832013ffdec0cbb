/*
 * Draws each table cell as a new PercentagePanel that shows the cell value, using the table's
 * selection colours or its normal colours.
 */
package rensaza.table.cell.renderer;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders a number as a percentage on a proportionally filled panel.
 *
 */
public class PercentageFillCellRenderer extends DefaultTableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // A new panel is built on every call instead of reusing one component, so each cell's
        // value and colours stay separate.
        PercentagePanel p = new PercentagePanel();
        p.setValue(value);
        if (isSelected) {
            p.setBackground(table.getSelectionBackground());
            p.setTextColour(table.getSelectionForeground());
        } else {
            p.setBackground(table.getBackground());
            p.setTextColour(table.getForeground());
        }
        return p;
    }
}
