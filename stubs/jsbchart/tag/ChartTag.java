// Stand-in for the chart engine (jsbchart): plain placeholder of ChartTag, keeps state, draws no real chart.
package jsbchart.tag;

public class ChartTag {
}
