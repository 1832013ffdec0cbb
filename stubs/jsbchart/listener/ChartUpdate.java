// Stand-in for the chart engine (jsbchart): the chart properties a block is to be brought up to date with.
package jsbchart.listener;

import jsbchart.core.ChartProperties;

public class ChartUpdate {

    private final ChartProperties chartProperties;

    public ChartUpdate(ChartProperties chartProperties) {
        this.chartProperties = chartProperties;
    }

    public ChartProperties getChartProperties() {
        return chartProperties;
    }
}
