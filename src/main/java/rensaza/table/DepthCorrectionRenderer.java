/*
 * Right-aligned renderer that shows numbers as signed corrections with two decimals via
 * SB.floatString, in red when not selected; other values, such as message strings, are shown as
 * given.
 */
package rensaza.table;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import util.SB;

/**
 * Shows a depth correction (in the well's units) with its sign, in red; an error message as
 * given; nothing for no correction.
 */
public class DepthCorrectionRenderer extends DefaultTableCellRenderer {

    private static final Color CORRECTION_COLOUR = Color.RED;

    public DepthCorrectionRenderer() {
        setHorizontalAlignment(SwingConstants.RIGHT);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        Object shown = value;
        if (value instanceof Number) {
            double correction = ((Number) value).doubleValue();
            // Only values above zero get a "+" in front, and trim removes whitespace around the
            // formatted text.
            shown = (correction > 0 ? "+" : "") + SB.floatString(correction, 2).trim();
        }
        JLabel label = (JLabel) super.getTableCellRendererComponent(table, shown, isSelected, hasFocus, row, column);
        // Selected cells keep the selection foreground the superclass sets, so their text stays
        // readable.
        if (!isSelected) {
            label.setForeground(CORRECTION_COLOUR);
        }
        return label;
    }
}
