// Stand-in for the chart engine (jsbchart): plain placeholder of LayerWellLocationWithSelectionProperties, keeps state, draws no real chart.
package jsbchart.panel.spatial;

import jsbchart.panel.PanelProperties;

import jsbchart.panel.PanelType;
public class LayerWellLocationWithSelectionProperties extends PanelProperties {

    public LayerWellLocationWithSelectionProperties(PanelType panelType) {
        super(panelType);
    }
    /** Told when the layer's display properties (labels, pin colours) change. */
    public interface PropertyChangeListener {
        void onPropertyChanged();
    }
}
