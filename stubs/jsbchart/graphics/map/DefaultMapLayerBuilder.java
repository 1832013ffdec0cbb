// Stand-in for the chart engine (jsbchart): plain placeholder of DefaultMapLayerBuilder, keeps state, draws no real chart.
package jsbchart.graphics.map;

public class DefaultMapLayerBuilder {
}
