// Stand-in for the GeoTools renderer (not served): a plain renderer that paints the outlines of its
// layers' features, not a map renderer.
package org.geotools.renderer.lite;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.geotools.api.feature.Feature;
import org.geotools.map.Layer;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;

public class StreamingRenderer {

    private static final Logger LOGGER = Logger.getLogger(StreamingRenderer.class.getName());
    private final List<Layer> layers = new ArrayList<>();

    public void setLayers(List<Layer> layers) {
        this.layers.clear();
        this.layers.addAll(layers);
    }

    /**
     * Paints each feature's outline, map coordinates taken to the screen by worldToScreen. Does nothing
     * without a graphics or a transform.
     */
    public void paint(Graphics2D graphics, Rectangle paintArea, AffineTransform worldToScreen) {
        // paintArea is not used here, whereas GeoTools' renderer draws only the map area it
        // covers.
        if (graphics == null || worldToScreen == null) {
            return;
        }
        for (Layer layer : layers) {
            try {
                for (Feature feature : layer.getFeatureSource().getFeatures().toList()) {
                    Geometry geometry = feature.getDefaultGeometry();
                    if (geometry != null) {
                        paintGeometry(graphics, geometry, worldToScreen);
                    }
                }
            } catch (IOException ex) {
                LOGGER.log(Level.WARNING, "Layer not painted", ex);
            }
        }
    }

    private static void paintGeometry(Graphics2D g, Geometry geometry, AffineTransform worldToScreen) {
        for (int i = 0; i < geometry.getNumGeometries(); i++) {
            Geometry part = geometry.getGeometryN(i);
            if (part instanceof Point) {
                double[] p = {((Point) part).getX(), ((Point) part).getY()};
                worldToScreen.transform(p, 0, p, 0, 1);
                g.drawOval((int) p[0] - 2, (int) p[1] - 2, 4, 4);
            } else if (part instanceof Polygon) {
                Polygon polygon = (Polygon) part;
                g.draw(path(polygon.getExteriorRing().getCoordinates(), worldToScreen));
                for (int h = 0; h < polygon.getNumInteriorRing(); h++) {
                    g.draw(path(polygon.getInteriorRingN(h).getCoordinates(), worldToScreen));
                }
            } else {
                g.draw(path(part.getCoordinates(), worldToScreen));
            }
        }
    }

    private static Shape path(Coordinate[] coordinates, AffineTransform worldToScreen) {
        Path2D.Double path = new Path2D.Double();
        for (int i = 0; i < coordinates.length; i++) {
            if (i == 0) {
                path.moveTo(coordinates[i].x, coordinates[i].y);
            } else {
                path.lineTo(coordinates[i].x, coordinates[i].y);
            }
        }
        return worldToScreen.createTransformedShape(path);
    }
}
