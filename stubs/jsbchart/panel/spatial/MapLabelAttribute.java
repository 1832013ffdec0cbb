// Stand-in for the chart engine (jsbchart): plain placeholder of MapLabelAttribute, keeps state, draws no real chart.
package jsbchart.panel.spatial;

public class MapLabelAttribute {
}
