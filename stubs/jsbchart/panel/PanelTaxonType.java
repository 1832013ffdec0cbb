// Stand-in for the chart engine (jsbchart): plain placeholder of PanelTaxonType, keeps state, draws no real chart.
package jsbchart.panel;

public enum PanelTaxonType {
    ;
}
