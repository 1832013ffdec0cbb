// Stand-in for the chart engine (jsbchart): plain placeholder of SBPointDataLayer, keeps state, draws no real chart.
package jsbchart.panel.spatial;

import jsbchart.core.PanelTemplate;
import jsbchart.core.PanelOcc;
import jsbchart.block.MapBlock;
public class SBPointDataLayer extends SBLayer {

    public SBPointDataLayer(PanelTemplate template, PanelOcc occ, MapBlock block) {
        super(template, occ, block);
    }
}
