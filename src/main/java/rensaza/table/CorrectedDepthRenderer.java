package rensaza.table;

import com.stratadata.util.depth.DepthUnits;
import com.stratadata.util.depth.DepthUtils;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;

import model3.SampleDepth;

/**
 * Specialised renderer for the display of a SampleDepth,
 * which knows about whether or not the depth returned by
 * its getCorrectedDepth() is corrected.
 * <p>
 * Text will be coloured CORRECTED_DEPTH_TEXT_COLOUR if the depth IS corrected
 * and UNCORRECTED_DEPTH_TEXT_COLOUR otherwise.
 */
public class CorrectedDepthRenderer
        extends ColouredRenderer {

    /*
    Constants
     */

    /**
     * Colour for a Sample depth that falls under depth correction.
     */
    private static final Color CORRECTED_DEPTH_TEXT_COLOUR = Color.red;

    /**
     * Colour for standard depth text.
     */
    private static final Color UNCORRECTED_DEPTH_TEXT_COLOUR = Color.BLACK;

    /*
    Fields
     */

    private final DepthRendererStringFormatter stringFormatter =
            new DepthRendererStringFormatter();

    /**
     * Depth units to display in.
     */
    private DepthUnits units = DepthUnits.M;

    /*
    Constructor
     */

    public CorrectedDepthRenderer(DepthUnits units) {
        // Not bordered, with a grey background and text at the leading edge.
        super(false, GREY, LEADING);
        this.units = units;
    }

    /*
    Delegate methods
     */

    /**
     * Set the Depth Units in which to display depth.
     *
     * @param units Depth Units.
     */
    public void setUnits(DepthUnits units) {
        this.units = units;
    }

    /*
    Implement TableCellRenderer interface.
     */

    @Override
    public Component getTableCellRendererComponent(JTable table,
                                                   Object obj, boolean isSelected, boolean hasFocus, int row, int column) {

        /* Let the superclass set up the borders before the
         * depth text is formatted below.
         */
        super.getTableCellRendererComponent(table, obj,
                isSelected, hasFocus, row, column);

        // A SampleDepth is stored in metres and converted to the display units. It turns red when
        // the depth has a correction and black otherwise.
        if (obj instanceof SampleDepth depth) {
            if (depth.hasCorrection()) {
                setForeground(CORRECTED_DEPTH_TEXT_COLOUR);
            } else {
                setForeground(UNCORRECTED_DEPTH_TEXT_COLOUR);
            }
            // For example, 10 m shown in another unit is converted before being formatted to 2
            // decimal places.
            double depthInDisplayUnits =
                    DepthUtils.convFromM(depth.getCorrectedDepth(),
                            units);
            setText(stringFormatter.getFormattedString(depthInDisplayUnits,
                    2));
        } else {
            // Values that are not a SampleDepth keep whatever foreground colour the last depth
            // cell set.
            setText(stringFormatter.getFormattedString(obj, 2));
        }

        return this;
    }
}
