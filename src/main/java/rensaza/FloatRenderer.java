/*
 * Renders table cells as an opaque label with a fixed background and the table's text colour. A
 * selected cell is marked by a two-pixel top and bottom border in the table's selection colour,
 * not by a different background.
 */
package rensaza;

import java.awt.Color;
import java.awt.Component;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

/**
 * Renderer for float columns.
 */
public class FloatRenderer extends JLabel implements TableCellRenderer {

    /**
     * Shows two to six fraction digits: 3.5 gives 3.50 and 1.23456789 gives 1.234568. Only
     * setValue uses it; cells are drawn from toString.
     */
    private final NumberFormat formatter = new DecimalFormat("##0.00####"); 
        
    private static final Color DEFAULT_BACKGROUND = new Color(150, 255, 255);

    private final Color background;
    private Border selectedBorder = null;

    public FloatRenderer() {
        this(DEFAULT_BACKGROUND, SwingConstants.TRAILING);
    }

    public FloatRenderer(Color background, int horizontalAlignment) {
        this.background = background;
        setHorizontalAlignment(horizontalAlignment);
        // The label has to be opaque for its background colour to be painted.
        setOpaque(true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Component getTableCellRendererComponent(JTable table, Object string,
                                                          boolean isSelected, boolean hasFocus, int row, int column) {
        setBackground(background);
        setForeground(table.getForeground());
        if (string != null) {
            setText(string.toString());
        } else {
            setText("");
        }

        if (isSelected) {
            // Built on the first selected cell and then reused, so it keeps the selection colour
            // of the table seen at that time.
            if (selectedBorder == null) {
                selectedBorder = BorderFactory
                        .createMatteBorder(2, 0, 2, 0, table
                                           .getSelectionBackground());
            }
            setBorder(selectedBorder);
        } else {
            setBorder(null);
        }

        // The same label instance is returned for every cell.
        return this;
    }
    
    public void setValue(Object obj) {
        setText((obj == null) ? "" : formatter.format(obj));
    }
}
