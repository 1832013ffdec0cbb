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

    /**
     * The rows as stored, the shape store as its ID and the feature type name after a tab
     * ("1=ID\tNAME"); the store's own values stay in its table.
     */
    @Override
    public String encode() {
        String s = super.encode();
        if (shapeStore != null) {
            s += ROW_SHAPESTORE + "=" + shapeStore.getID() + (featureTypeName != null ? "\t" + featureTypeName : "") + "\n";
        }
        return s;
    }

    /** Reads the rows written by encode; the shape store is given by its ID only until the layer reads it from its table. */
    @Override
    public void decode(String s) {
        super.decode(s);
        if (s == null) {
            return;
        }
        for (String line : s.split("\n")) {
            if (line.startsWith(ROW_SHAPESTORE + "=")) {
                String[] v = line.substring(line.indexOf('=') + 1).split("\t", 2);
                try {
                    shapeStore = new SBShapeStore(Integer.parseInt(v[0]), null, null, null, true);
                } catch (NumberFormatException e) {
                    continue;
                }
                featureTypeName = v.length > 1 ? v[1] : null;
                super.setProperty(ROW_SHAPESTORE, shapeStore);
            }
        }
    }

    /** Puts the store read from its table in place of the one given by ID only, keeping the feature type. */
    void setStoreRead(SBShapeStore store) {
        shapeStore = store;
        super.setProperty(ROW_SHAPESTORE, store);
    }

    /** Takes the store and feature type chosen in the properties table. */
    public void setShapeStore(SBShapeStore.SBShapeStoreWithFeatureTypeName s) {
        shapeStore = s == null ? null : s.store;
        featureTypeName = s == null ? null : s.getFeatureTypeName();
        super.setProperty(ROW_SHAPESTORE, shapeStore);
    }
}
