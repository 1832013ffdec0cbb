// Stand-in for the chart engine (jsbchart): plain placeholder of LayerWellLocation, keeps state, draws no real chart.
package jsbchart.panel.spatial;

import jsbchart.core.PanelTemplate;
import jsbchart.core.PanelOcc;
import jsbchart.block.MapBlock;
public class LayerWellLocation extends SBPointDataLayer {

    public LayerWellLocation(PanelTemplate template, PanelOcc occ, MapBlock block) {
        super(template, occ, block);
    }
}
