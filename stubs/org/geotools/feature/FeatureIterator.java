// Stand-in for GeoTools (not served): iterates a feature collection.
package org.geotools.feature;

import java.util.Iterator;
import org.geotools.api.feature.Feature;

public class FeatureIterator {

    private final Iterator<Feature> it;

    FeatureIterator(Iterator<Feature> it) {
        this.it = it;
    }

    public boolean hasNext() {
        return it.hasNext();
    }

    /** @throws java.util.NoSuchElementException when there is no feature left */
    public Feature next() {
        return it.next();
    }

    public void close() {
    }
}
