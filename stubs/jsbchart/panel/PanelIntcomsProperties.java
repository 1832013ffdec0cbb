// Stand-in for the chart engine (jsbchart): plain placeholder of PanelIntcomsProperties, keeps state, draws no real chart.
package jsbchart.panel;

public class PanelIntcomsProperties extends PanelProperties {

    public PanelIntcomsProperties(PanelType panelType) {
        super(panelType);
    }
    public static class TextAligmnet {
    }
}
