// Stand-in for the chart engine (jsbchart): plain placeholder of PanelIGDScheme, keeps state, draws no real chart.
package jsbchart.panel.panelIGDScheme;

import model3.IGDScheme;

import jsbchart.panel.SBPanel;

import jsbchart.core.PanelTemplate;
import jsbchart.core.PanelOcc;
import jsbchart.block.ChartBlock;
public class PanelIGDScheme extends SBPanel {

    private IGDScheme scheme;

    public PanelIGDScheme(PanelTemplate template, ChartBlock block, PanelOcc occ) {
        super(template, block, occ);
    }

    public IGDScheme getScheme() {
        return scheme;
    }
}
