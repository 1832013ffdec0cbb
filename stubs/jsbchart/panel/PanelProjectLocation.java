// Stand-in for the chart engine (jsbchart): plain placeholder of PanelProjectLocation, keeps state, draws no real chart.
package jsbchart.panel;

import jsbchart.block.LocationBlock;
import model3.Well;
import model3.project.WellList;

import jsbchart.core.PanelTemplate;
import jsbchart.core.PanelOcc;
import jsbchart.block.ChartBlock;
public class PanelProjectLocation extends SBPanel {

    private char units;

    private WellList wellList;
    private Well well;

    public PanelProjectLocation(PanelTemplate template, ChartBlock block, PanelOcc occ) {
        super(template, block, occ);
    }

    /** The panel of a project location block, showing a well list's wells around a well. */
    public PanelProjectLocation(WellList wellList, Well well, LocationBlock block) {
        super(null, block, null);
        this.wellList = wellList;
        this.well = well;
        block.panel = this;
        block.addPanel(this);
    }

    public WellList getWellList() {
        return wellList;
    }

    public Well getWell() {
        return well;
    }

    public char getUnits() {
        return units;
    }
    public void setUnits(char units) {
        this.units = units;
    }
}
