// Stand-in for the chart engine (jsbchart): plain placeholder of PanelAgeCurveProperties, keeps state, draws no real chart.
package jsbchart.panel;

public class PanelAgeCurveProperties extends PanelProperties {

    public PanelAgeCurveProperties(PanelType panelType) {
        super(panelType);
    }
    public static class Smoothing {
    }
}
