// Stand-in for the chart engine (jsbchart): plain placeholder of PanelLithostratScheme, keeps state, draws no real chart.
package jsbchart.panel;

public class PanelLithostratScheme {
}
