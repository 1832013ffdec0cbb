// Stand-in for the chart engine (jsbchart): plain placeholder of PanelIGDScheme, keeps state, draws no real chart.
package jsbchart.panel.panelIGDScheme;

public class PanelIGDScheme {
}
