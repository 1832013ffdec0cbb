// Stand-in for the chart engine (jsbchart): plain placeholder of LocationBlock, keeps state, draws no real chart.
package jsbchart.block;

public class LocationBlock {
}
