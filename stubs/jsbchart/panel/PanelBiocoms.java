// Stand-in for the chart engine (jsbchart): plain placeholder of PanelBiocoms, keeps state, draws no real chart.
package jsbchart.panel;

import jsbchart.core.PanelTemplate;
import jsbchart.core.PanelOcc;
import jsbchart.block.ChartBlock;
import model3.WellInterp;

public class PanelBiocoms extends SBPanel {

    public PanelBiocoms(PanelTemplate template, ChartBlock block, PanelOcc occ) {
        super(template, block, occ);
    }

}
