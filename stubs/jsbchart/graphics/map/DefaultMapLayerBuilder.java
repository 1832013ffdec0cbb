// Stand-in for the chart engine (jsbchart): plain placeholder of DefaultMapLayerBuilder, keeps state, draws no real chart.
package jsbchart.graphics.map;

import jsbchart.panel.ChartPanel;

import java.awt.Color;
import jsbchart.block.MapBlock;
import jsbchart.core.PanelOcc;
import jsbchart.panel.spatial.LayerShape;

public class DefaultMapLayerBuilder {

    /** The default background layer of a map block (the real engine fills the world outline with the colour; this stand-in keeps a plain shape layer). */
    public static ChartPanel buildDefaultMapLayerShape(MapBlock block, Color fillColour) {
        return new LayerShape(null, new PanelOcc(-1), block);
    }
}
