/*
 * Draws table cells as opaque light-grey labels with a raised soft-bevel border, showing the text
 * of the cell value whether or not the cell is selected or focused.
 */
package rensaza;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.BevelBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.table.TableCellRenderer;

class GreyRenderer extends JLabel implements TableCellRenderer
{
    boolean isBordered;

    public GreyRenderer(boolean isBordered)
    {
        this.isBordered = isBordered;
        setOpaque(true); // MUST do this for background to show up.
    }

    @Override
    public Component getTableCellRendererComponent(
            JTable table,
            Object rowNumber,
            boolean isSelected,
            boolean hasFocus,
            int row,
            int column)
    {
        setBackground(Color.lightGray);
        setText(rowNumber.toString());

        // A new border is built on every call, whatever the selection or focus state.
        setBorder(new SoftBevelBorder(BevelBorder.RAISED));

        return this;
    }
}
