// Stand-in for the chart engine (jsbchart): the properties of a shape layer: its title and the shape store (with feature type) it shows.
package jsbchart.panel.spatial;

import jsbchart.panel.PanelType;
import jsbchart.panel.PanelProperties;

public class LayerShapeProperties extends PanelProperties {

    private SBShapeStore shapeStore;
    private String featureTypeName;

    /** Row of the shape store, edited with the shape store editor (cell class SBShapeStore). */
    private static final int ROW_SHAPESTORE = 1;

    public LayerShapeProperties(PanelType panelType) {
        super(panelType, new String[] {"Title", "Shape store"}, new Class<?>[] {String.class, SBShapeStore.class},
                new Object[] {"Shapes", null});
    }

    /** The shape store row takes the editor's store with its feature type (or null to clear it). */
    @Override
    public void setProperty(int row, Object value) {
        if (row == ROW_SHAPESTORE) {
            setShapeStore(value instanceof SBShapeStore store ? new SBShapeStore.SBShapeStoreWithFeatureTypeName(store)
                    : (SBShapeStore.SBShapeStoreWithFeatureTypeName) value);
            return;
        }
        super.setProperty(row, value);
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
        super.setProperty(ROW_SHAPESTORE, shapeStore);
    }
}
