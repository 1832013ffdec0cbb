// Stand-in for the chart engine (jsbchart): plain placeholder of ChartBlock, keeps state, draws no real chart.
package jsbchart.block;

public class ChartBlock {
}
