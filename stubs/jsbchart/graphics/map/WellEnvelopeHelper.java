// Stand-in for the chart engine (jsbchart): well locations as map coordinates and the area around a set of wells.
package jsbchart.graphics.map;

import java.util.List;
import model3.Well;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.locationtech.jts.geom.Coordinate;

public final class WellEnvelopeHelper {

    /** Margin around the wells, in degrees. */
    private static final double MARGIN = 0.5;

    private WellEnvelopeHelper() {
    }

    /** The well's location as (longitude, latitude), or null when it has none. */
    public static Coordinate getWellCoordinate(Well well) {
        Double lat = well.getHeader().getLat_dec();
        Double lon = well.getHeader().getLong_dec();
        return lat == null || lon == null ? null : new Coordinate(lon, lat);
    }

    /** The area holding the wells that have a location, with a margin; the whole world when none has one. */
    public static ReferencedEnvelope getWellEnvelope(List<Well> wells) {
        double minX = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE;
        double minY = Double.MAX_VALUE;
        double maxY = -Double.MAX_VALUE;
        for (Well w : wells) {
            Coordinate c = getWellCoordinate(w);
            if (c != null) {
                minX = Math.min(minX, c.x);
                maxX = Math.max(maxX, c.x);
                minY = Math.min(minY, c.y);
                maxY = Math.max(maxY, c.y);
            }
        }
        if (minX > maxX) {
            return new ReferencedEnvelope(-180, 180, -90, 90);
        }
        return new ReferencedEnvelope(minX - MARGIN, maxX + MARGIN, minY - MARGIN, maxY + MARGIN);
    }
}
