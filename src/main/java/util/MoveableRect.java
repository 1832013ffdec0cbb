package util;

import java.awt.Cursor;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * A rectangle that can be moved by its inside and resized by its edges and corners: gives the
 * cursor for a point.
 */
public class MoveableRect {

    /** distance from an edge, as a fraction of the smaller side, that grabs the edge */
    private static final float EDGE_FRACTION = 0.1f;

    private final Rectangle2D.Float rect;

    public MoveableRect(Rectangle2D rect) {
        // Copied, so later changes to the given rectangle do not affect this one.
        this.rect = new Rectangle2D.Float((float) rect.getX(), (float) rect.getY(),
                (float) rect.getWidth(), (float) rect.getHeight());
    }

    /**
     * @return the cursor type for the point: a resize cursor near an edge or corner, MOVE_CURSOR
     * inside, null outside
     */
    public Integer getCursorStyle(Point2D.Float p) {
        // The grab distance scales with the rectangle: a 100x40 rectangle grabs within 4 units of
        // an edge, both inside and outside it.
        float tol = Math.min(rect.width, rect.height) * EDGE_FRACTION;
        if (p.x < rect.x - tol || p.x > rect.x + rect.width + tol
                || p.y < rect.y - tol || p.y > rect.y + rect.height + tol) {
            return null;
        }
        boolean west = Math.abs(p.x - rect.x) <= tol;
        boolean east = Math.abs(p.x - (rect.x + rect.width)) <= tol;
        boolean north = Math.abs(p.y - rect.y) <= tol;
        boolean south = Math.abs(p.y - (rect.y + rect.height)) <= tol;
        // Corners are tested first, so a point near two edges gets the diagonal cursor.
        if (north && west) {
            return Cursor.NW_RESIZE_CURSOR;
        } else if (north && east) {
            return Cursor.NE_RESIZE_CURSOR;
        } else if (south && west) {
            return Cursor.SW_RESIZE_CURSOR;
        } else if (south && east) {
            return Cursor.SE_RESIZE_CURSOR;
        } else if (north) {
            return Cursor.N_RESIZE_CURSOR;
        } else if (south) {
            return Cursor.S_RESIZE_CURSOR;
        } else if (west) {
            return Cursor.W_RESIZE_CURSOR;
        } else if (east) {
            return Cursor.E_RESIZE_CURSOR;
        }
        return Cursor.MOVE_CURSOR;
    }
}
