/*
 * Label renderer that shows the value's text and, for a PanelType, its icon.
 */
package rensaza.table;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import jsbchart.panel.PanelType;

/**
 * Shows a panel type with its icon.
 */
public class PanelTypeRenderer extends DefaultTableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // Cleared for other values, because the reused label would otherwise keep the previous
        // panel type's icon.
        label.setIcon(value instanceof PanelType ? ((PanelType) value).getIcon() : null);
        return label;
    }
}
