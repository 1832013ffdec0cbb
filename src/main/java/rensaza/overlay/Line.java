package rensaza.overlay;

import java.awt.Point;

/**
 *
 * Line between two points in a coordinate system.
 */
public class Line {
    /** Line start */
    public final Point start;
    /** Line end */
    public final Point end;

    /**
     * Create new Line
     * @param start Line start
     * @param end Line end
     */
    public Line(Point start, Point end) {
        // Stores the given Point objects as is, so later changes to them show here.
        this.start = start;
        this.end = end;
    }
}
