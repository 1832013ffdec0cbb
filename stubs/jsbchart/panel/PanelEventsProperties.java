// Stand-in for the chart engine (jsbchart): plain placeholder of PanelEventsProperties, keeps state, draws no real chart.
package jsbchart.panel;

public class PanelEventsProperties extends PanelProperties {

    public PanelEventsProperties(PanelType panelType) {
        super(panelType);
    }
    public static class EventFilter {
    }
}
