/*
 * Renders SampleDistance values as a panel with the distance and sample text on the east and, when
 * the distance is non-zero, an up or down arrow on the west. The background marks selection, or
 * highlights spread data. Any other value falls back to a plain label. The units char controls how
 * the distance and sample are written and can be changed through setUnits.
 */
package rensaza.table;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.image.BufferedImage;
import java.text.DecimalFormat;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

import com.stratadata.util.depth.DepthUnits;
import com.stratadata.util.depth.DepthUtils;
import util.ImageUtils;

public class SampleDistanceRenderer implements TableCellRenderer {

    // Highlight for selected rows and for data spread over multiple nodes.
    private static final Color SELECTED_BG_COLOUR = new Color(51, 153, 255);
    private static final Color SELECTED_FG_COLOUR = Color.WHITE;
    /**
     * This pale highlight marks rows whose data spans multiple nodes at a non-zero distance.
     */
    private static Color HIGHLIGHT_COLOUR = new Color(255, 255, 204);

    private char units;

    public SampleDistanceRenderer(char units) {
        this.units = units;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected, boolean hasFocus,
                                                   int row, int column) {
        // Null and any value that is not a SampleDistance go to the plain label path.
        if (value == null || !(value instanceof SampleDistance)) {
            return buildSimpleLabelForObject(value, isSelected);
        }

        SampleDistance sd = (SampleDistance) value;

        // Use label as the cell renderer and add panel for background colour
        JPanel p = new JPanel(new BorderLayout());
        JLabel label = new JLabel(getCellText(sd), SwingConstants.LEFT);
        if (isSelected) {
            label.setBackground(table.getSelectionBackground());
            label.setForeground(table.getSelectionForeground());
        }
        // The 10 pixel right inset keeps the text off the cell's right edge.
        label.setBorder(new EmptyBorder(0, 0, 0, 10));
        p.add(label, BorderLayout.EAST);

        ImageIcon icon = null;
        // The sign picks the arrow: a positive distance shows the down arrow, a negative one the
        // up arrow, and zero shows none. Both icons are loaded from the classpath on every call.
        if (sd.getDistance() > 0) {
            icon = new ImageIcon(this.getClass().getResource("/resources/icon/arrow_down.gif"), "Down arrow");
        } else if (sd.getDistance() < 0) {
            icon = new ImageIcon(this.getClass().getResource("/resources/icon/arrow_up.gif"), "Up arrow");
        }
        if (icon != null) {
            // On a selected row, black pixels are recoloured white in an ARGB copy of the icon so
            // the arrow stays visible on the selection background.
            if (isSelected) {
                // Make icon white if row is selected
                BufferedImage bi = ImageUtils.convertIconToIntARGBBufferedImage(icon);
                ImageUtils.replaceColourInImage(bi, Color.BLACK, Color.WHITE);
                icon = new ImageIcon(bi);
            }
            JLabel iconLabel = new JLabel(icon, SwingConstants.RIGHT);
            iconLabel.setBorder(new EmptyBorder(0, 10, 0, 0));
            p.add(iconLabel, BorderLayout.WEST);
        }
        if (isSelected) {
            p.setBackground(table.getSelectionBackground());
        } else if (sd.getMultipleNodes() && sd.getDistance() != 0) {
            p.setBackground(HIGHLIGHT_COLOUR);
        } else {
            p.setBackground(Color.WHITE);
        }
        return p;
    }

    /**
     * For example, a converted distance of 1.234 formats as "+1.23" and -0.5 as "-.5", because
     * "#.##" allows no leading zero. The units abbreviation and the bracketed sample text follow.
     * A zero distance shows only the bracketed sample.
     */
    private String getCellText(SampleDistance sd) {
        if (sd.SingleSampleFound()) {
            String text = "";

            if (sd.getDistance() != 0) {
                // Distance to the closest sample.
                DecimalFormat df = new DecimalFormat("+#.##;-#.##");
                double detph = DepthUtils.convFromM(sd.getDistance(), units);
                text += df.format(detph) + DepthUnits.getUnits(units).getAbr() + " ";
            }

            text += "[" + sd.getSample().toString(units, true, true, false) + "]";

            return text;
        } else {
            return "Between two samples";
        }
    }

    /**
     * The fallback label uses fixed selection colours rather than the table's. It is opaque only
     * when selected, so unselected cells show whatever lies behind them.
     */
    private Component buildSimpleLabelForObject(Object value, boolean selected) {
        JLabel label = new JLabel("");

        if (selected) {
            label.setOpaque(true);
            label.setBackground(SELECTED_BG_COLOUR);
            label.setForeground(SELECTED_FG_COLOUR);
        }

        if (value != null) {
            label.setText(value.toString());
        }

        return label;
    }

    public char getUnits() {
        return units;
    }

    /**
     * A change takes effect the next time each cell is painted.
     */
    public void setUnits(char units) {
        this.units = units;
    }
}
