// Stand-in for the chart engine (jsbchart): plain placeholder of PanelLithostratSchemeProperties, keeps state, draws no real chart.
package jsbchart.panel;

public class PanelLithostratSchemeProperties extends PanelProperties {

    public PanelLithostratSchemeProperties(PanelType panelType) {
        super(panelType);
    }
}
