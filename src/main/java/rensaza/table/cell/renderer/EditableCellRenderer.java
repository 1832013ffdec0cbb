/*
 * Renders an editable table cell with a fixed editable-cell background and the table's own text
 * colour, whether or not the cell is selected. Because selection no longer changes the background,
 * a selected cell is marked instead by thin horizontal lines in the table's selection colour,
 * added to the cell's border.
 */
package rensaza.table.cell.renderer;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;

import rensaza.uiutil.UIColours;

public class EditableCellRenderer extends DefaultTableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        Component cellComponent = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if (!isSelected) {
            cellComponent.setBackground(UIColours.EDITABLE_CELL_BACKGROUND);
            cellComponent.setForeground(table.getForeground());
        } else if (isSelected) {
            cellComponent.setBackground(UIColours.EDITABLE_CELL_BACKGROUND);
            cellComponent.setForeground(table.getForeground());
            if (cellComponent instanceof JComponent) {
                JComponent jComponent = (JComponent) cellComponent;
                // The no-argument compound border starts empty, so whatever is wrapped around it
                // below decides what is drawn.
                CompoundBorder border = BorderFactory.createCompoundBorder();
                // An empty border gets 2-pixel top and bottom lines. Any other border, such as a
                // focus border, is kept and gets 1-pixel lines inside it.
                if (jComponent.getBorder() instanceof EmptyBorder) {
                    border = BorderFactory.createCompoundBorder(border, BorderFactory.createMatteBorder(2, 0, 2, 0, table.getSelectionBackground()));
                } else {
                    border = BorderFactory.createCompoundBorder(border, jComponent.getBorder());
                    border = BorderFactory.createCompoundBorder(border, BorderFactory.createMatteBorder(1, 0, 1, 0, table.getSelectionBackground()));
                }
                jComponent.setBorder(border);
            }
        }
        return cellComponent;
    }
}
