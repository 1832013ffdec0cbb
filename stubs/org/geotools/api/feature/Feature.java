// Stand-in for GeoTools (not served): a geometry with its attribute values.
package org.geotools.api.feature;

import java.util.List;
import org.geotools.api.feature.simple.SimpleFeatureType;
import org.locationtech.jts.geom.Geometry;

/**
 * A concrete class here, where GeoTools' Feature is an interface.
 */
public class Feature {

    private final SimpleFeatureType type;
    private final Geometry geometry;
    private final List<Object> attributes;

    public Feature(SimpleFeatureType type, Geometry geometry, List<Object> attributes) {
        this.type = type;
        this.geometry = geometry;
        this.attributes = attributes;
    }

    public SimpleFeatureType getType() {
        return type;
    }

    public Geometry getDefaultGeometry() {
        return geometry;
    }

    public List<Object> getAttributes() {
        return attributes;
    }
}
