// Stand-in for the chart engine (jsbchart): plain placeholder of PanelSurfaces, keeps state, draws no real chart.
package jsbchart.panel;

import jsbchart.core.PanelTemplate;
import jsbchart.core.PanelOcc;
import jsbchart.block.ChartBlock;
public class PanelSurfaces extends SBPanel {

    public PanelSurfaces(PanelTemplate template, ChartBlock block, PanelOcc occ) {
        super(template, block, occ);
    }
}
