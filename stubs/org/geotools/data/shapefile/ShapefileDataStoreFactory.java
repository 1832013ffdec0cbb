// Stand-in for GeoTools' shapefile store factory (not served).
package org.geotools.data.shapefile;

import java.io.Serializable;
import java.net.URL;
import java.util.Map;
import org.geotools.api.data.DataStore;

public class ShapefileDataStoreFactory {

    /** Makes a store for the shapefile named by the "url" parameter; the file is written on commit. */
    public DataStore createNewDataStore(Map<String, Serializable> params) {
        // Only "url" is read here; GeoTools' factory also takes options such as the charset.
        return new ShapefileDataStore((URL) params.get("url"));
    }
}
