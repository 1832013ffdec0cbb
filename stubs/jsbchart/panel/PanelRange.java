// Stand-in for the chart engine (jsbchart): plain placeholder of PanelRange, keeps state, draws no real chart.
package jsbchart.panel;

public class PanelRange {
}
