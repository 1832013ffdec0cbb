// Stand-in for the chart engine (jsbchart): plain placeholder of PanelZonesProperties, keeps state, draws no real chart.
package jsbchart.panel;

import com.stratadata.model3.Discipline;

public class PanelZonesProperties extends PanelProperties {

    private Discipline disc;

    public PanelZonesProperties(PanelType panelType) {
        super(panelType);
    }
    public Discipline getDisc() {
        return disc;
    }
    public Object getForEachString(boolean a0) { return null; }
}
