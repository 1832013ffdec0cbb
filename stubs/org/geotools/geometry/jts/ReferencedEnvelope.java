// Stand-in for GeoTools (not served): an envelope in map coordinates.
package org.geotools.geometry.jts;

import org.locationtech.jts.geom.Envelope;

/**
 * Holds no CRS, unlike GeoTools' ReferencedEnvelope.
 */
public class ReferencedEnvelope extends Envelope {

    public ReferencedEnvelope() {
    }

    public ReferencedEnvelope(double x1, double x2, double y1, double y2) {
        super(x1, x2, y1, y2);
    }

    public ReferencedEnvelope(Envelope envelope) {
        super(envelope);
    }
}
