/*
 * Table cell renderer that paints a CellBackground value as its text on its colour, and falls back
 * to empty text on white when the cell value is null.
 */
package rensaza;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

class BackgroundRenderer extends JLabel implements TableCellRenderer
{
    Border unselectedBorder = null;
    Border selectedBorder = null;
    boolean isBordered = true;

    public BackgroundRenderer(boolean isBordered)
    {
        this.isBordered = isBordered;
        setOpaque(true); //MUST do this for background to show up.
    }

    public Component getTableCellRendererComponent(JTable table, Object data,
                                                   boolean isSelected, boolean hasFocus, int row, int column)
    {
        if (data != null) {
            // Non-null values are cast to CellBackground, so any other type in the column throws a
            // ClassCastException.
            setBackground(((CellBackground)data).colour);
            setText(((CellBackground)data).data);
        }
        else {
            setBackground(Color.white);
            setText("");
        }

        // The same label is reused for every cell, so each call has to reset both the background
        // and the text, as both branches do.
        return this;
    }
}
