// Stand-in for GeoTools (not served): the type of a feature.
package org.geotools.api.feature.type;

public interface FeatureType {

    String getTypeName();
}
