// Stand-in for the chart engine (jsbchart): plain placeholder of PanelScale, keeps state, draws no real chart.
package jsbchart.panel;

import jsbchart.core.PanelTemplate;
import jsbchart.core.PanelOcc;
import jsbchart.block.ChartBlock;
public class PanelScale extends SBPanel {

    public PanelScale(PanelTemplate template, ChartBlock block, PanelOcc occ) {
        super(template, block, occ);
    }

    /** A scale panel with its own properties and no template. */
    public PanelScale(ChartBlock block, PanelScaleProperties properties) {
        super(null, block, null);
        this.properties = properties;
    }
}
