// Stand-in for the chart engine (jsbchart): plain placeholder of PanelSQPicks, keeps state, draws no real chart.
package jsbchart.panel;

import jsbchart.core.PanelTemplate;
import jsbchart.core.PanelOcc;
import jsbchart.block.ChartBlock;
import jsbchart.core.ChartProperties;
import model3.Sample;

import model3.WellInterp;

public class PanelSQPicks extends SBPanel {

    private int schID;

    public PanelSQPicks(PanelTemplate template, ChartBlock block, PanelOcc occ) {
        super(template, block, occ);
    }
    public int getSchID() {
        return schID;
    }

    public Sample getSample(float x, float y, float zoom, ChartProperties cp) { return null; }
}
