// Stand-in for the chart engine (jsbchart): a small square button on a selected chart tag.
package jsbchart.tag;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class ChartTagButton {

    public enum ButtonType {
        ADD_POINTER, REMOVE_POINTER, REMOVE_TAG;
    }

    private final ButtonType type;
    private final Rectangle2D.Float area;

    public ChartTagButton(ButtonType type, float x, float y, float size) {
        this.type = type;
        this.area = new Rectangle2D.Float(x, y, size, size);
    }

    public ButtonType getType() {
        return type;
    }

    public float getWidth() {
        return area.width;
    }

    public boolean contains(Point2D.Float p) {
        return area.contains(p);
    }
}
