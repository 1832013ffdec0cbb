// Stand-in for GeoTools (not served): a feature source that can be written to.
package org.geotools.api.data;

import java.io.IOException;
import org.geotools.feature.FeatureCollection;

public interface SimpleFeatureStore extends FeatureSource {

    void setTransaction(Transaction transaction);

    void addFeatures(FeatureCollection features) throws IOException;
}
