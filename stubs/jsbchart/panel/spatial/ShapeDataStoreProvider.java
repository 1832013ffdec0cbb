// Stand-in for the chart engine (jsbchart): opens a shape store as a GeoTools DataStore (a shapefile, or a WFS server through the WFS client stand-in).
package jsbchart.panel.spatial;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.geotools.api.data.DataStore;
import org.geotools.data.shapefile.ShapefileDataStore;
import org.geotools.data.wfs.WFSDataStore;

public final class ShapeDataStoreProvider {

    private ShapeDataStoreProvider() {
    }

    /** Opens the store; a shapefile must exist, a WFS server must answer its capabilities. */
    public static DataStore testDataStore(SBShapeStore store) throws ShapeDataStoreException {
        if (store.getStoreType() == SBShapeStore.StoreType.WFS) {
            try {
                return new WFSDataStore(URI.create(store.getUrl()).toURL());
            } catch (IOException | IllegalArgumentException e) {
                throw new ShapeDataStoreException("WFS data source not opened: " + store.getUrl(), e);
            }
        }
        File f = new File(store.getUrl());
        if (!f.isFile()) {
            throw new ShapeDataStoreException("Shapefile not found: " + store.getUrl());
        }
        try {
            return new ShapefileDataStore(f.toURI().toURL());
        } catch (IOException e) {
            throw new ShapeDataStoreException("Shapefile not readable: " + e.getMessage());
        }
    }

    public static List<String> getFeatureTypeNames(SBShapeStore store) throws ShapeDataStoreException, IOException {
        return new ArrayList<>(Arrays.asList(testDataStore(store).getTypeNames()));
    }

    /** Attribute names of a feature type, as its features carry them (a shapefile's attribute table, a WFS type's properties). */
    public static List<String> getFeatureTypeAttributes(SBShapeStore store, String featureTypeName) throws ShapeDataStoreException, IOException {
        if (!getFeatureTypeNames(store).contains(featureTypeName)) {
            throw new ShapeDataStoreException("No feature type " + featureTypeName + " in " + store);
        }
        List<org.geotools.api.feature.Feature> features = testDataStore(store).getFeatureSource(featureTypeName).getFeatures().toList();
        return features.isEmpty() ? new ArrayList<>() : new ArrayList<>(features.get(0).getType().getAttributeNames());
    }
}
