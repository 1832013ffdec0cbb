/*
 * Draws each numeric table cell with one shared slider whose position and percentage tooltip come
 * from the cell value.
 */
package rensaza.table;

import java.awt.Component;

import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Shows a fraction (0 to 1) as a slider from 0 to 100.
 */
public class SliderRenderer extends JSlider implements TableCellRenderer {

    public SliderRenderer() {
        super(0, 100);
        setOpaque(true);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
        if (value instanceof Number) {
            // Fractions scale to whole percent, e.g. 0.374 becomes 37.4 and rounds to 37; the
            // slider clamps anything outside 0 to 100.
            setValue(Math.round(((Number) value).floatValue() * 100f));
        }
        setToolTipText(getValue() + "%");
        return this;
    }
}
