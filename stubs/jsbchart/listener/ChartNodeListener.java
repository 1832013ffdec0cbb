// Stand-in for the chart engine (jsbchart): plain placeholder of ChartNodeListener, keeps state, draws no real chart.
package jsbchart.listener;

public interface ChartNodeListener {
}
