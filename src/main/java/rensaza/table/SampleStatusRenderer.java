/*
 * Produces the display text for BaseStatusRenderer. A Sample is written by its toString with the
 * fixed units and the showUnits and showLabels flags, both off by default. Any other non-null item
 * uses its toString. Both are trimmed, and null gives "".
 */
package rensaza.table;

import model3.Sample;

import org.apache.commons.lang3.StringUtils;

import util.status.BaseStatusRenderer;

public class SampleStatusRenderer extends BaseStatusRenderer {

    private final char units;
    private boolean showUnits;
    private boolean showLabels = false;

    public SampleStatusRenderer(char units) {
        this.showUnits = false;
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

    public String getTextFromItem(Object dbItem) {
        String text = "";
        // The units are fixed at construction, so only the two flags can change how a Sample is
        // written.
        if (dbItem != null && dbItem instanceof Sample) {
            Sample s = (Sample) dbItem;
            text = StringUtils.stripToEmpty(s.toString(units, this.showUnits, this.showLabels, true));
        } else if (dbItem != null) {
            text = StringUtils.stripToEmpty(dbItem.toString());
        }
        return text;
    }

}
