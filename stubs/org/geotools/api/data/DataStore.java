// Stand-in for GeoTools (not served): a store of feature types, as the program calls it.
package org.geotools.api.data;

import java.io.IOException;

public interface DataStore {

    String[] getTypeNames() throws IOException;

    FeatureSource getFeatureSource(String typeName) throws IOException;

    void dispose();
}
