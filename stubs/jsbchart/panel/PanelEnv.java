// Stand-in for the chart engine (jsbchart): plain placeholder of PanelEnv, keeps state, draws no real chart.
package jsbchart.panel;

public class PanelEnv {
}
