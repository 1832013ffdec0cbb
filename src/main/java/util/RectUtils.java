package util;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

/**
 * Rectangle helpers.
 */
public class RectUtils {

    private RectUtils() {
    }

    /** @return a copy of the rectangle with its left edge moved left by dx */
    public static Rectangle rectangleExtendedLeft(Rectangle r, int dx) {
        // The width grows by dx so the right edge stays put, e.g. (10,0,50,20) extended by 5 gives
        // (5,0,55,20).
        return new Rectangle(r.x - dx, r.y, r.width + dx, r.height);
    }

    /** @return a copy of the rectangle with its top edge moved up by dy */
    public static Rectangle rectangleExtendedUp(Rectangle r, int dy) {
        return new Rectangle(r.x, r.y - dy, r.width, r.height + dy);
    }

    /** @return a copy of the rectangle inset by the border on every side */
    public static Rectangle2D.Float makeSmallerRect(Rectangle2D.Float r, float border) {
        // Width and height stop at 0 when the border exceeds half the size.
        return new Rectangle2D.Float(r.x + border, r.y + border,
                Math.max(0, r.width - 2 * border), Math.max(0, r.height - 2 * border));
    }
}
