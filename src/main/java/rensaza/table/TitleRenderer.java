/*
 * Renders title cells through the default label renderer, then sets fixed colours and a bold font.
 */
package rensaza.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a title row of a properties table: bold text in its own colours.
 */
public class TitleRenderer extends DefaultTableCellRenderer {

    private final Color background;
    private final Color foreground;

    public TitleRenderer(Color background, Color foreground) {
        this.background = background;
        this.foreground = foreground;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // Selection and focus are passed as false, and the colours set next override the default
        // renderer's, so a title looks the same whether selected or not.
        JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, false, false, row, column);
        label.setBackground(background);
        label.setForeground(foreground);
        label.setFont(label.getFont().deriveFont(Font.BOLD));
        return label;
    }
}
