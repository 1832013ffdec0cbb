// Stand-in for the chart engine (jsbchart): plain placeholder of PanelEnv, keeps state, draws no real chart.
package jsbchart.panel;

import jsbchart.core.PanelTemplate;
import jsbchart.core.PanelOcc;
import jsbchart.block.ChartBlock;
import jsbchart.core.ChartProperties;
import model3.Sample;

import model3.WellInterp;

public class PanelEnv extends SBPanel {


    public PanelEnv(PanelTemplate template, ChartBlock block, PanelOcc occ) {
        super(template, block, occ);
    }
    public Sample getBoundarySample(float a0, float a1) { return null; }

    public Sample getSample(float a0, float a1, float a2, ChartProperties a3) { return null; }
}
