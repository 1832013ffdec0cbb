/*
 * Renders a cell as trimmed text. Sample values are written by their toString using the renderer's
 * units and the showUnits and showLabels flags, which both start off. Other values use their plain
 * toString, and null gives empty text. The label is opaque so its background is drawn, and the
 * text is leading-aligned.
 */
package rensaza.table;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import model3.Sample;

import org.apache.commons.lang3.StringUtils;

public class SampleRenderer extends DefaultTableCellRenderer {

    private char units;
    private boolean showUnits;
    private boolean showLabels;

    public SampleRenderer(char units) {
        this.units = units;
        this.showLabels = false;
        this.showUnits = false;
        init();
    }

    private void init() {
        this.setHorizontalAlignment(SwingConstants.LEADING);
        this.setOpaque(true);
    }

    public void setUnits(char units) {
        this.units = units;
    }

    public boolean getShowUnits() {
        return showUnits;
    }

    public void setShowUnits(boolean showUnits) {
        this.showUnits = showUnits;
    }

    public boolean getShowLabels() {
        return showLabels;
    }

    public void setShowLabels(boolean showLabels) {
        this.showLabels = showLabels;
    }

    @Override
    public void setValue(Object value) {

        // Null is handled before the type check and gives an empty cell.
        if (value == null) {
            this.setText("");
            return;
        }
        if (value instanceof Sample) {
            Sample sample = (Sample) value;
            // stripToEmpty trims the surrounding whitespace and turns a null string into "".
            this.setText(
                    StringUtils.stripToEmpty(sample.toString(this.units, this.showUnits, this.showLabels, true)));
        } else {
            this.setText(StringUtils.stripToEmpty(value.toString()));
        }
    }

}
