// Stand-in for the chart engine (jsbchart): plain placeholder of MapBlockProperties, keeps state, draws no real chart.
package jsbchart.block;

public class MapBlockProperties {
}
