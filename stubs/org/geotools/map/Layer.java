// Stand-in for GeoTools (not served): a map layer over a feature source.
package org.geotools.map;

import org.geotools.api.data.FeatureSource;

public class Layer {

    private final FeatureSource featureSource;

    public Layer(FeatureSource featureSource) {
        this.featureSource = featureSource;
    }

    public FeatureSource getFeatureSource() {
        return featureSource;
    }
}
