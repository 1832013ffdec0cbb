// Stand-in for GeoTools (not served): a flat feature type: one geometry and named attributes.
package org.geotools.api.feature.simple;

import java.util.List;
import org.geotools.api.feature.type.FeatureType;
import org.locationtech.jts.geom.Geometry;

/**
 * A concrete class here, unlike the GeoTools interface, and attributes are bare names with no
 * types.
 */
public class SimpleFeatureType implements FeatureType {

    private final String typeName;
    private final Class<? extends Geometry> geometryBinding;
    private final List<String> attributeNames;

    public SimpleFeatureType(String typeName, Class<? extends Geometry> geometryBinding, List<String> attributeNames) {
        this.typeName = typeName;
        this.geometryBinding = geometryBinding;
        this.attributeNames = List.copyOf(attributeNames);
    }

    @Override
    public String getTypeName() {
        return typeName;
    }

    public Class<? extends Geometry> getGeometryBinding() {
        return geometryBinding;
    }

    public List<String> getAttributeNames() {
        return attributeNames;
    }
}
