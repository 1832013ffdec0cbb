// Stand-in for the chart engine (jsbchart): plain placeholder of MapBlock, keeps state, draws no real chart.
package jsbchart.block;

public class MapBlock {
}
