// Stand-in for the chart engine (jsbchart): plain placeholder of PanelProjectLocation, keeps state, draws no real chart.
package jsbchart.panel;

public class PanelProjectLocation {
}
