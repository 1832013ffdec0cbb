// Stand-in for the chart engine (jsbchart): plain placeholder of LayerWellLocationWithSelection, keeps state, draws no real chart.
package jsbchart.panel.spatial;

import jsbchart.core.PanelTemplate;
import jsbchart.core.PanelOcc;
import jsbchart.block.MapBlock;
public class LayerWellLocationWithSelection extends LayerWellLocation {

    public LayerWellLocationWithSelection(PanelTemplate template, PanelOcc occ, MapBlock block) {
        super(template, occ, block);
    }
}
