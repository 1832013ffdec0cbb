// Stand-in for the chart engine (jsbchart): plain placeholder of PanelWellVSProperties, keeps state, draws no real chart.
package jsbchart.panel;

public class PanelWellVSProperties extends PanelProperties {

    public PanelWellVSProperties(PanelType panelType) {
        super(panelType);
    }
    public static class EventLabelStyle {
    }
    public static class VSInterpretationType {
    }
}
