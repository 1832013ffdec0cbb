// Stand-in for the chart engine (jsbchart): plain placeholder of PanelCompositeStandard, keeps state, draws no real chart.
package jsbchart.panel;

import model3.CompositeStandard;

import jsbchart.core.PanelTemplate;
import jsbchart.core.PanelOcc;
import jsbchart.block.ChartBlock;
public class PanelCompositeStandard extends SBPanel {

    private CompositeStandard std;

    public PanelCompositeStandard(PanelTemplate template, ChartBlock block, PanelOcc occ) {
        super(template, block, occ);
    }
    public CompositeStandard getStd() {
        return std;
    }
}
