// Stand-in for GeoTools (not served): a 2D affine transform.
package org.geotools.referencing.operation.matrix;

import java.awt.geom.AffineTransform;

public class AffineTransform2D extends AffineTransform {

    public AffineTransform2D() {
    }
}
