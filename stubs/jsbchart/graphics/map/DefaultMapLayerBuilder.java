// Stand-in for the chart engine (jsbchart): plain placeholder of DefaultMapLayerBuilder, keeps state, draws no real chart.
package jsbchart.graphics.map;

import jsbchart.panel.ChartPanel;

import java.awt.Color;
import jsbchart.block.MapBlock;

public class DefaultMapLayerBuilder {

    public static ChartPanel buildDefaultMapLayerShape(MapBlock a0, Color a1) { return null; }
}
