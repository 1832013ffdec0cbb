// Stand-in for GeoTools (not served): a list of features.
package org.geotools.feature;

import java.util.ArrayList;
import java.util.List;
import org.geotools.api.feature.Feature;

public class FeatureCollection {

    private final List<Feature> features;

    public FeatureCollection(List<Feature> features) {
        this.features = new ArrayList<>(features);
    }

    public FeatureIterator features() {
        return new FeatureIterator(features.iterator());
    }

    public List<Feature> toList() {
        return features;
    }

    public int size() {
        return features.size();
    }
}
