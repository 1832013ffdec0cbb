// Stand-in for the chart engine (jsbchart): plain placeholder of ChartEvent, keeps state, draws no real chart.
package jsbchart.listener;

public class ChartEvent {
}
