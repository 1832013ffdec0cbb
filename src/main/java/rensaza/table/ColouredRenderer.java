package rensaza.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellRenderer;

/**
 * Opaque label renderer with a fixed background and a choice of border styles.
 */
public class ColouredRenderer
        extends JLabel
        implements TableCellRenderer {

    /*
     Static fields
    */

    public static final Color GREY = new Color(220, 220, 220);

    private final static int BORDER_WIDTH = 2;

    /**
     * Shared by all instances, because a border holds no per-cell state.
     */
    private final static Border NOT_SELECTED_BORDER =
            new LineBorder(GREY, BORDER_WIDTH);

    /*
    Fields
     */

    /**
     * True if the Renderer will draw borders in cells.
     */
    private final boolean isBordered;

    private Border selectedBorder = null;

    /*
    Constructor
     */

    /**
     * @param isBordered If true, borders are drawn.
     * @param colour     Background colour.
     */
    public ColouredRenderer(boolean isBordered,
                            Color colour) {
        // LEADING puts the text at the start edge, following the component orientation.
        this(isBordered, colour, LEADING);
    }

    /**
     * @param isBordered If true, borders are drawn.
     * @param colour     Background colour.
     * @param alignment  Alignment of text: LEFT, CENTER or
     *                   RIGHT.
     */
    public ColouredRenderer(boolean isBordered,
                            Color colour,
                            int alignment) {
        this(isBordered, colour, alignment, false);
    }

    /**
     * @param isBordered Whether borders are drawn.
     * @param colour     Background colour
     * @param alignment  Alignment of text: LEFT, CENTER or
     *                   RIGHT
     * @param boldText   Whether the text should be bold face.
     */
    public ColouredRenderer(boolean isBordered, Color colour,
                            int alignment, boolean boldText) {

        super();
        this.isBordered = isBordered;
        init(colour, alignment, boldText);
    }

    /*
    Initializer
     */

    private void init(Color colour, int alignment,
                      boolean boldText) {

        setBackground(colour);
        setOpaque(true);
        setHorizontalAlignment(alignment);
        if (boldText) setFont(getFont().deriveFont(Font.BOLD));
    }

    /*
    Implement TableCellRenderer interface.
     */

    @Override
    public Component
    getTableCellRendererComponent(JTable table, Object obj,
                                  boolean isSelected, boolean hasFocus,
                                  int row, int column) {

        // A null value clears the text, because the single label is
        // reused for every cell.
        setText(obj == null ? "" : obj.toString());

        // Unselected bordered cells get a grey frame. Selected cells always get the top and bottom
        // selection lines, whether or not isBordered is set.
        if (isBordered && !isSelected) {
            // Draw grey border around cell.
            setBorder(NOT_SELECTED_BORDER);
        } else if (isSelected) {
            /* Draw a line above and below the cell in
             * the selected row colour.
             */
            if (selectedBorder == null) {
                // Built once from the first table's selection colour. Later changes to that
                // colour, or another table, keep the cached border.
                selectedBorder =
                        BorderFactory.createCompoundBorder(
                                BorderFactory.createMatteBorder(
                                        BORDER_WIDTH, 0,
                                        BORDER_WIDTH, 0,
                                        table.getSelectionBackground()),
                                BorderFactory.createEmptyBorder(0, BORDER_WIDTH, 0, BORDER_WIDTH));
            }
            setBorder(selectedBorder);
        } else {
            // No extra borders drawn!
            setBorder(null);
        }
        return this;
    }
}
