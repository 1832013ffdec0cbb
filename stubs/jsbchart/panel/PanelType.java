// Stand-in for the chart engine (jsbchart): plain placeholder of PanelType, keeps state, draws no real chart.
package jsbchart.panel;

public enum PanelType {
    ;
}
