// Stand-in for the chart engine (jsbchart): listener told of changes to a chart node (block or panel).
package jsbchart.listener;

public interface ChartNodeListener {

    void onChartEvent(ChartEvent e);
}
