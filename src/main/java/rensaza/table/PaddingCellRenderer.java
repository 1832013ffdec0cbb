/*
 * Wraps the border set by DefaultTableCellRenderer in a CompoundBorder with an inner empty border
 * from TableCellUtils.
 */
package rensaza.table;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.CompoundBorder;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Text renderer that keeps the text a little away from the cell's edges.
 */
public class PaddingCellRenderer extends DefaultTableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // Wrapping on every call does not nest borders, because the superclass sets the plain
        // border again first.
        label.setBorder(new CompoundBorder(label.getBorder(), TableCellUtils.getEmptyBorder()));
        return label;
    }
}
