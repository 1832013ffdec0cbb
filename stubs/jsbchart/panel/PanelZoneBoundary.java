// Stand-in for the chart engine (jsbchart): plain placeholder of PanelZoneBoundary, keeps state, draws no real chart.
package jsbchart.panel;

import jsbchart.core.PanelTemplate;
import jsbchart.core.PanelOcc;
import jsbchart.block.ChartBlock;
public class PanelZoneBoundary extends SBPanel {

    private Object zone;

    public PanelZoneBoundary(PanelTemplate template, ChartBlock block, PanelOcc occ) {
        super(template, block, occ);
    }
    public Object getZone() {
        return zone;
    }
}
