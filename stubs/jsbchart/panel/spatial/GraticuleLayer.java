// Stand-in for the chart engine (jsbchart): plain placeholder of GraticuleLayer, keeps state, draws no real chart.
package jsbchart.panel.spatial;

import jsbchart.core.PanelTemplate;
import jsbchart.core.PanelOcc;
import jsbchart.block.MapBlock;
public class GraticuleLayer extends SBLayer {

    public GraticuleLayer(PanelTemplate template, PanelOcc occ, MapBlock block) {
        super(template, occ, block);
    }
}
