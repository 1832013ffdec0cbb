// Stand-in for the chart engine (jsbchart): wraps the Graphics2D the chart is painted on; units are mm.
// The callers scale their Graphics2D to hundredths of a mm (pixels per mm / 100), so shapes, strokes and text are
// drawn at 100 times their mm size.
package jsbchart.graphics;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import jsbchart.core.ChartStringCache;
import jsbchart.util.CompassDirection;

public class SBGraphics {

    private final Graphics2D g;
    private final Rectangle visibleRect;
    private final boolean screen;
    private final boolean antialias;
    private AffineTransform originalTransform;
    private float zoomLevel = 1f;
    private ChartStringCache stringCache;
    private Shape savedClip;

    public SBGraphics(Graphics2D g, Rectangle visibleRect, boolean screen, boolean antialias) {
        this.g = g;
        this.visibleRect = visibleRect;
        this.screen = screen;
        this.antialias = antialias;
    }

    public Graphics2D getGraphics() {
        return g;
    }

    public Rectangle getVisibleRect() {
        return visibleRect;
    }

    public boolean isScreen() {
        return screen;
    }

    public void setOriginalTransform(AffineTransform t) {
        originalTransform = t;
    }

    public AffineTransform getOriginalTransform() {
        return originalTransform;
    }

    public void setZoomLevel(float zoomLevel) {
        this.zoomLevel = zoomLevel;
    }

    public float getZoomLevel() {
        return zoomLevel;
    }

    public void setStringCache(ChartStringCache cache) {
        this.stringCache = cache;
    }

    public ChartStringCache getStringCache() {
        return stringCache;
    }

    /** Hundredths of a mm per mm, the unit of the Graphics2D the callers hand over. */
    private static final AffineTransform MM = AffineTransform.getScaleInstance(100, 100);

    private static Shape mm(Shape s) {
        return MM.createTransformedShape(s);
    }

    public void setColor(Color c) {
        g.setColor(c);
    }

    public void setStroke(float width) {
        g.setStroke(new BasicStroke(width * 100));
    }

    public void drawRect(Rectangle2D.Float r, Color c) {
        Color old = g.getColor();
        g.setColor(c);
        g.draw(mm(r));
        g.setColor(old);
    }

    public void drawRect(float x, float y, float w, float h) {
        g.draw(mm(new Rectangle2D.Float(x, y, w, h)));
    }

    public void fillRect(float x, float y, float w, float h) {
        g.fill(mm(new Rectangle2D.Float(x, y, w, h)));
    }

    public void fillEllipse(float x, float y, float w, float h, Color c) {
        Color old = g.getColor();
        g.setColor(c);
        g.fill(mm(new java.awt.geom.Ellipse2D.Float(x, y, w, h)));
        g.setColor(old);
    }

    public void drawLine(float x1, float y1, float x2, float y2) {
        g.draw(mm(new Line2D.Float(x1, y1, x2, y2)));
    }

    /** Draws text with its baseline at (x, y), in a font of the given height in mm. */
    public void drawString(String s, float x, float y, String fontName, float sizeMM) {
        if (s == null || s.isEmpty()) {
            return;
        }
        if (stringCache != null) {
            stringCache.add(s, x, y);
        }
        Font old = g.getFont();
        g.setFont(new Font(fontName == null ? Font.SANS_SERIF : fontName, Font.PLAIN, 1).deriveFont(Math.max(sizeMM, 0.1f) * 100));
        g.drawString(s, x * 100, y * 100);
        g.setFont(old);
    }

    /** A filled triangle of the given size pointing in a direction, centred at (x, y). */
    public void drawTriangle(float x, float y, CompassDirection dir, float size, Color c) {
        double angle = Math.toRadians(dir == null ? 0 : dir.getDegrees());
        Path2D.Float p = new Path2D.Float();
        for (int i = 0; i < 3; i++) {
            double a = angle + i * 2 * Math.PI / 3;
            float px = x + (float) (Math.sin(a) * size / 2);
            float py = y - (float) (Math.cos(a) * size / 2);
            if (i == 0) {
                p.moveTo(px, py);
            } else {
                p.lineTo(px, py);
            }
        }
        p.closePath();
        Color old = g.getColor();
        g.setColor(c);
        g.fill(mm(p));
        g.setColor(old);
    }

    public void setClip(float x, float y, float w, float h) {
        savedClip = g.getClip();
        g.clip(mm(new Rectangle2D.Float(x, y, w, h)));
    }

    public void clearClip() {
        g.setClip(savedClip);
        savedClip = null;
    }

}
