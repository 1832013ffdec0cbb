// Stand-in for the chart engine (jsbchart): plain placeholder of LayerWellLocationWithSelectionProperties, keeps state, draws no real chart.
package jsbchart.panel.spatial;

public class LayerWellLocationWithSelectionProperties {
}
