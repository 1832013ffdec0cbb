// Stand-in for the chart engine (jsbchart): plain placeholder of PanelTaxon, keeps state, draws no real chart.
package jsbchart.panel;

public class PanelTaxon {
}
