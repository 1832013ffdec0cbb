// Stand-in for the chart engine (jsbchart): plain placeholder of PanelBiozones, keeps state, draws no real chart.
package jsbchart.panel;

import jsbchart.core.PanelTemplate;
import jsbchart.core.PanelOcc;
import jsbchart.block.ChartBlock;
public class PanelBiozones extends SBPanel {

    private int schID;

    public PanelBiozones(PanelTemplate template, ChartBlock block, PanelOcc occ) {
        super(template, block, occ);
    }
    public int getSchID() {
        return schID;
    }
}
