// Stand-in for the chart engine (jsbchart): plain placeholder of PanelSampleLithology, keeps state, draws no real chart.
package jsbchart.panel;

import jsbchart.core.PanelTemplate;
import jsbchart.core.PanelOcc;
import jsbchart.block.ChartBlock;
public class PanelSampleLithology extends SBPanel {

    public PanelSampleLithology(PanelTemplate template, ChartBlock block, PanelOcc occ) {
        super(template, block, occ);
    }
}
