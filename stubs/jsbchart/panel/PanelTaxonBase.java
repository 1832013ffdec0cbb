// Stand-in for the chart engine (jsbchart): plain placeholder of PanelTaxonBase, keeps state, draws no real chart.
package jsbchart.panel;

import jsbchart.core.PanelTemplate;
import jsbchart.core.PanelOcc;
import jsbchart.block.ChartBlock;
public class PanelTaxonBase extends SBPanel {

    public PanelTaxonBase(PanelTemplate template, ChartBlock block, PanelOcc occ) {
        super(template, block, occ);
    }
}
