// Stand-in for GeoTools (not served): a source of features.
package org.geotools.api.data;

import java.io.IOException;
import org.geotools.feature.FeatureCollection;

public interface FeatureSource {

    FeatureCollection getFeatures() throws IOException;
}
