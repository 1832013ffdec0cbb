// Stand-in for the chart engine (jsbchart): plain placeholder of LegacyChartPanelOption, keeps state, draws no real chart.
package jsbchart.legacy;

public enum LegacyChartPanelOption {
    CREATE_TEMPLATES, DEFAULT_TEMPLATES, INVISIBLE_TEMPLATES;
}
