// Stand-in for the chart engine (jsbchart): plain placeholder of PanelEvents, keeps state, draws no real chart.
package jsbchart.panel;

import jsbchart.core.PanelTemplate;
import jsbchart.core.PanelOcc;
import jsbchart.block.ChartBlock;
public class PanelEvents extends SBPanel {

    public PanelEvents(PanelTemplate template, ChartBlock block, PanelOcc occ) {
        super(template, block, occ);
    }

}
