// Stand-in for the chart engine (jsbchart): paints a map fill (background colour and outline) over an area.
package jsbchart.graphics;

import java.awt.geom.Rectangle2D;
import jsbchart.graphics.text.MapFill;

public class FillPainter {

    public void paintFill(SBGraphics g, MapFill fill, Rectangle2D.Float area) {
        if (fill == null) {
            return;
        }
        if (fill.getBackgroundColour() != null) {
            g.setColor(fill.getBackgroundColour());
            g.fillRect(area.x, area.y, area.width, area.height);
        }
        if (fill.getFillColour() != null) {
            g.setColor(fill.getFillColour());
            g.fillRect(area.x, area.y, area.width, area.height);
        }
        if (fill.getStrokeColour() != null) {
            g.setStroke(fill.getStrokeSize());
            g.drawRect(area, fill.getStrokeColour());
        }
    }
}
