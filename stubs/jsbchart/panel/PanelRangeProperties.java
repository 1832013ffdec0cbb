// Stand-in for the chart engine (jsbchart): plain placeholder of PanelRangeProperties, keeps state, draws no real chart.
package jsbchart.panel;

public class PanelRangeProperties extends PanelProperties {

    public PanelRangeProperties(PanelType panelType) {
        super(panelType);
    }
    public static class EventSelection {
    }
    public static class RangeSort {
    }
}
