package rensaza.table;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import model3.IGDIntervalZone;

/**
 * Shows a hierarchy level (1 = top) by its name in the interval or zone type's hierarchy.
 */
public class HierarchyRenderer extends DefaultTableCellRenderer {

    /**
     * Stays 0 until setIGDType is called.
     */
    private int igdType = 0;

    /**
     * @param igdType the interval/zone type whose hierarchy names are shown
     */
    public void setIGDType(int igdType) {
        this.igdType = igdType;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        Object shown = value;
        // Zero, negative and non-numeric values are shown as they are, with no name lookup.
        if (value instanceof Number && ((Number) value).intValue() > 0) {
            shown = IGDIntervalZone.getHierName(igdType, ((Number) value).intValue());
        }
        // The looked-up name replaces the number as the text.
        return super.getTableCellRendererComponent(table, shown, isSelected, hasFocus, row, column);
    }
}
