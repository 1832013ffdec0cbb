// Stand-in for the chart engine (jsbchart): plain placeholder of LayerShapeProperties, keeps state, draws no real chart.
package jsbchart.panel.spatial;

import jsbchart.panel.PanelType;
import jsbchart.panel.PanelProperties;

public class LayerShapeProperties extends PanelProperties {

    private SBShapeStore shapeStore;
    private String featureTypeName;

    public LayerShapeProperties(PanelType panelType) {
        super(panelType);
    }
    public String getFeatureTypeName() {
        return featureTypeName;
    }
    public SBShapeStore getShapeStore() {
        return shapeStore;
    }

    /** Takes the store and feature type chosen in the properties table. */
    public void setShapeStore(SBShapeStore.SBShapeStoreWithFeatureTypeName s) {
        shapeStore = s == null ? null : s.store;
        featureTypeName = s == null ? null : s.getFeatureTypeName();
    }
}
