// Stand-in for the chart engine (jsbchart): an annotation on a chart (a text box with an optional pointer), kept as given and painted plainly.
package jsbchart.tag;

import java.awt.geom.Area;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import jsbchart.block.ChartBlockBase;
import jsbchart.core.ChartProperties;
import jsbchart.graphics.SBGraphics;

public class ChartTag {

    /** The tag's box and pointer colours and line weight. */
    public static class TagProperties {

        private Color fillColour = Color.WHITE;
        private Color lineColour = Color.BLACK;
        private boolean fillBackground = true;
        private float lineWeight = 0.3f;

        public Color getFillColour() {
            return fillColour;
        }

        public void setFillColour(Color c) {
            fillColour = c;
        }

        public Color getLineColour() {
            return lineColour;
        }

        public void setLineColour(Color c) {
            lineColour = c;
        }

        public Boolean getFillBackground() {
            return fillBackground;
        }

        public void setFillBackground(Boolean b) {
            fillBackground = Boolean.TRUE.equals(b);
        }

        public Float getLineWeight() {
            return lineWeight;
        }

        public void setLineWeight(float w) {
            lineWeight = w;
        }
    }

    private static final float EDGE = 1.5f;

    /** Position and size of the box in chart mm. */
    public float x;
    public float y;
    public float width;
    public float height;
    private String text = "";
    private ChartProperties.FontSizeExtended fontSize = ChartProperties.FontSizeExtended.SMALL;
    private int order;
    private boolean active;
    private boolean selected;
    private ChartBlockBase anchorBlock;
    private Point2D.Float target;
    private final TagProperties properties = new TagProperties();

    public ChartTag(float x, float y, float width, float height, String text) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.text = text;
    }

    /** A tag with the same box, text, font size, order, pointer and colours. */
    public ChartTag copy() {
        ChartTag t = new ChartTag(x, y, width, height, text);
        t.fontSize = fontSize;
        t.order = order;
        t.target = target == null ? null : new Point2D.Float(target.x, target.y);
        t.properties.fillColour = properties.fillColour;
        t.properties.lineColour = properties.lineColour;
        t.properties.fillBackground = properties.fillBackground;
        t.properties.lineWeight = properties.lineWeight;
        return t;
    }

    public Rectangle2D.Float getArea() {
        return new Rectangle2D.Float(x, y, width, height);
    }

    public boolean contains(Point2D.Float p) {
        return getArea().contains(p);
    }

    /** Cursor for a point: resize at the left and right edges, move inside. */
    public int getCursorStyle(Point2D.Float p) {
        if (Math.abs(p.x - x) < EDGE) {
            return Cursor.W_RESIZE_CURSOR;
        }
        if (Math.abs(p.x - (x + width)) < EDGE) {
            return Cursor.E_RESIZE_CURSOR;
        }
        return Cursor.MOVE_CURSOR;
    }

    public float getMinWidth() {
        return 10f;
    }

    public float getMinHeight() {
        return 5f;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public ChartProperties.FontSizeExtended getFontSize() {
        return fontSize;
    }

    public void setFontSize(ChartProperties.FontSizeExtended fontSize) {
        this.fontSize = fontSize;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public ChartBlockBase getAnchorBlock() {
        return anchorBlock;
    }

    public void setAnchorBlock(ChartBlockBase anchorBlock) {
        this.anchorBlock = anchorBlock;
    }

    public Point2D.Float getTarget() {
        return target;
    }

    public void setTarget(Point2D.Float target) {
        this.target = target;
    }

    public boolean hasTargetSet() {
        return target != null;
    }

    /** Area around the pointer's end that can be grabbed. */
    public Rectangle2D.Float getTargetArea() {
        return target == null ? new Rectangle2D.Float() : new Rectangle2D.Float(target.x - EDGE, target.y - EDGE, 2 * EDGE, 2 * EDGE);
    }

    /** Forgets coordinates that were relative to the anchor block. */
    public void clearCoords() {
        if (anchorBlock == null) {
            return;
        }
        anchorBlock = null;
    }

    public TagProperties getProperties() {
        return properties;
    }

    /** The buttons (add/remove pointer, remove tag) along the top of a selected tag. */
    public List<ChartTagButton> getButtons(Object zoomManager) {
        List<ChartTagButton> l = new ArrayList<>();
        float bw = 4f;
        float bx = x + width - bw;
        l.add(new ChartTagButton(ChartTagButton.ButtonType.REMOVE_TAG, bx, y - bw, bw));
        l.add(new ChartTagButton(target == null ? ChartTagButton.ButtonType.ADD_POINTER : ChartTagButton.ButtonType.REMOVE_POINTER,
                bx - bw, y - bw, bw));
        return l;
    }

    public void draw(SBGraphics g) {
        if (properties.fillBackground) {
            g.setColor(properties.fillColour);
            g.fillRect(x, y, width, height);
        }
        g.setColor(properties.lineColour);
        g.setStroke(properties.lineWeight);
        g.drawRect(x, y, width, height);
        if (target != null) {
            g.drawLine(x + width / 2, y + height, target.x, target.y);
        }
        g.drawString(text, x + 1f, y + 4f, null, 3f * fontSize.getFactor());
    }

    @Override
    public String toString() {
        return text;
    }
}
