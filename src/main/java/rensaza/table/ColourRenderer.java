/*
 * One opaque JLabel renders every cell. Its background becomes the cell's Color, or the table's
 * normal or selection background when the value is not a Color. With bordering on, a matte border
 * in the table's background or selection colour insets the patch. The tooltip gives the colour's
 * RGB values.
 */
package rensaza.table;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

/**
 * Shows a Color cell as a patch of that colour; an empty cell for null.
 */
public class ColourRenderer extends JLabel implements TableCellRenderer {

    private final boolean isBordered;
    /**
     * Each is made on first use and then reused, so it keeps the table colour from that moment.
     */
    private Border unselectedBorder = null;
    private Border selectedBorder = null;

    /**
     * @param isBordered whether the patch has a border in the table's background (or selection)
     * colour around it
     */
    public ColourRenderer(boolean isBordered) {
        this.isBordered = isBordered;
        // A JLabel is transparent by default; it must be opaque for the background to paint the
        // patch.
        setOpaque(true);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        Color colour = value instanceof Color ? (Color) value : null;
        setBackground(colour != null ? colour : (isSelected ? table.getSelectionBackground() : table.getBackground()));
        if (isBordered) {
            if (isSelected) {
                if (selectedBorder == null) {
                    // 2 pixels top and bottom and 5 left and right, so the patch sits inside the
                    // cell.
                    selectedBorder = BorderFactory.createMatteBorder(2, 5, 2, 5, table.getSelectionBackground());
                }
                setBorder(selectedBorder);
            } else {
                if (unselectedBorder == null) {
                    unselectedBorder = BorderFactory.createMatteBorder(2, 5, 2, 5, table.getBackground());
                }
                setBorder(unselectedBorder);
            }
        }
        // Color(255, 128, 0) shows "RGB 255, 128, 0"; the tooltip is cleared for non-colours so
        // the previous cell's is not kept.
        setToolTipText(colour == null ? null : "RGB " + colour.getRed() + ", " + colour.getGreen() + ", " + colour.getBlue());
        return this;
    }
}
