// Stand-in for the chart engine (jsbchart): plain placeholder of PanelTaxonSamplesProperties, keeps state, draws no real chart.
package jsbchart.panel;

public class PanelTaxonSamplesProperties extends PanelTaxonProperties {

    public PanelTaxonSamplesProperties(PanelType panelType) {
        super(panelType);
    }
}
