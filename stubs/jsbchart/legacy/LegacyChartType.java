// Stand-in for the chart engine (jsbchart): plain placeholder of LegacyChartType, keeps state, draws no real chart.
package jsbchart.legacy;

public enum LegacyChartType {
    TEMPLATE;
}
