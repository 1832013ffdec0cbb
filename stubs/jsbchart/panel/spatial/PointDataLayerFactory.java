// Stand-in for the chart engine (jsbchart): gathers a map block's point layers into one layer for export.
package jsbchart.panel.spatial;

import java.util.List;
import jsbchart.block.MapBlock;
import jsbchart.core.ChartProperties;
import org.geotools.map.Layer;

public class PointDataLayerFactory {

    private final MapBlock mapBlock;

    public PointDataLayerFactory(MapBlock mapBlock) {
        this.mapBlock = mapBlock;
    }

    public MapBlock getMapBlock() {
        return mapBlock;
    }

    /** A layer of the given point layers' features; the stand-in holds no features, so there is none. */
    public Layer getLayer(ChartProperties cp, List<?> pointLayers) {
        return null;
    }
}
