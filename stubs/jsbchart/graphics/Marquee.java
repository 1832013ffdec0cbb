// Stand-in for the chart engine (jsbchart): the dashed rectangle dragged out to zoom or select.
package jsbchart.graphics;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class Marquee {

    private final Point2D.Float from;
    private final Point2D.Float to;
    private final Color colour;

    public Marquee(Point2D.Float from, Point2D.Float to, Color colour) {
        this.from = from;
        this.to = to;
        this.colour = colour;
    }

    public Rectangle2D.Float getRect() {
        return new Rectangle2D.Float(Math.min(from.x, to.x), Math.min(from.y, to.y), Math.abs(to.x - from.x), Math.abs(to.y - from.y));
    }

    public void draw(SBGraphics g) {
        g.getGraphics().setStroke(new BasicStroke(0.3f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1f, new float[] {1f, 1f}, 0f));
        g.drawRect(getRect(), colour);
    }
}
