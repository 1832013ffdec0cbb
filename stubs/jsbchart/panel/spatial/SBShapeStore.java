// Stand-in for the chart engine (jsbchart): a source of map shapes (a WFS server URL or a shapefile path), as stored.
package jsbchart.panel.spatial;

public class SBShapeStore {

    public enum StoreType {
        WFS, FILE;
    }

    /** A shape store with the feature type (layer) chosen from it. */
    public static class SBShapeStoreWithFeatureTypeName {

        public final SBShapeStore store;
        private String featureTypeName;

        public SBShapeStoreWithFeatureTypeName(SBShapeStore store) {
            this.store = store;
        }

        public String getFeatureTypeName() {
            return featureTypeName;
        }

        public void setFeatureTypeName(String featureTypeName) {
            this.featureTypeName = featureTypeName;
        }

        @Override
        public String toString() {
            return store + (featureTypeName == null ? "" : " : " + featureTypeName);
        }
    }

    private int id;
    private final String name;
    private final StoreType storeType;
    private final String url;
    private final boolean longitudeFirst;

    public SBShapeStore(int id, StoreType storeType, String name, String url, boolean longitudeFirst) {
        this.id = id;
        this.storeType = storeType;
        this.name = name;
        this.url = url;
        this.longitudeFirst = longitudeFirst;
    }

    /** A new, not yet stored shape store. */
    public static SBShapeStore createShapeStore(StoreType type, String name, String url, boolean longitudeFirst) {
        return new SBShapeStore(0, type, name, url, longitudeFirst);
    }

    public int getID() {
        return id;
    }

    void setID(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public StoreType getStoreType() {
        return storeType;
    }

    public String getUrl() {
        return url;
    }

    public boolean isLongitudeFirst() {
        return longitudeFirst;
    }

    @Override
    public String toString() {
        return name;
    }
}
