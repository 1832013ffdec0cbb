// Stand-in for the chart engine (jsbchart): plain placeholder of LayerShapeProperties, keeps state, draws no real chart.
package jsbchart.panel.spatial;

public class LayerShapeProperties {
}
