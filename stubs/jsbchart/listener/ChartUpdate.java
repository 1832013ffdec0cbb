// Stand-in for the chart engine (jsbchart): plain placeholder of ChartUpdate, keeps state, draws no real chart.
package jsbchart.listener;

public class ChartUpdate {
}
