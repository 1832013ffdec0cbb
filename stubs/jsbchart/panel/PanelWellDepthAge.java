// Stand-in for the chart engine (jsbchart): plain placeholder of PanelWellDepthAge, keeps state, draws no real chart.
package jsbchart.panel;

public class PanelWellDepthAge {
}
