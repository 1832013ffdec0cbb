// Stand-in for the chart engine (jsbchart): plain placeholder of PolygonLayer, keeps state, draws no real chart.
package jsbchart.panel.spatial;

import jsbchart.core.PanelTemplate;
import jsbchart.core.PanelOcc;
import jsbchart.block.MapBlock;
import jsbchart.graphics.text.MapFill;

public class PolygonLayer extends SBLayer {

    private MapFill fill;

    public PolygonLayer(PanelTemplate template, PanelOcc occ, MapBlock block) {
        super(template, occ, block);
    }
    public void clearCachedLayer() {}
    public MapFill getFill() {
        return fill;
    }
    public Object setCoordinates(Object coordinates) { return null; }
    public void setFill(MapFill fill) {
        this.fill = fill;
    }
}
