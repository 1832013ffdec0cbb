// Stand-in for the chart engine (jsbchart): converts between screen pixels and chart mm at a base scale and zoom.
package jsbchart.graphics;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class SBGraphicsConverter {

    /** Pixels per hundredth of a mm at zoom 1 (the scale the chart panels give their Graphics2D). */
    private final double baseFactor;
    private float zoom = 1f;

    public SBGraphicsConverter(double baseFactor) {
        this.baseFactor = baseFactor;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    /** Pixels per hundredth of a mm at the current zoom. */
    public float getTransformFactor() {
        return (float) (baseFactor * zoom);
    }

    /** A length in pixels as mm. */
    public float convertUnscaledPixelsToFloat(int pixels) {
        return pixels / getTransformFactor() / 100;
    }

    /** A mouse event's position in mm. */
    public Point2D.Float getEventPoint(MouseEvent e) {
        return new Point2D.Float(convertUnscaledPixelsToFloat(e.getX()), convertUnscaledPixelsToFloat(e.getY()));
    }

    /** A rectangle from the origin of the given pixel size, in mm. */
    public Rectangle2D.Float makeRectFromPixels(int width, int height) {
        return new Rectangle2D.Float(0f, 0f, convertUnscaledPixelsToFloat(width), convertUnscaledPixelsToFloat(height));
    }
}
