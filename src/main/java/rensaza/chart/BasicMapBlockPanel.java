package rensaza.chart;

import java.awt.Cursor;
import java.awt.geom.Rectangle2D;

import jsbchart.block.MapBlock;
import jsbchart.graphics.Marquee;

/**
 * Accepts callback methods during mouse interactions with BasicMapBlock.  Allows dialogs and other
 * composed components to implement custom mouse interaction listeners that need to allow MapBlock
 * interaction.
 */
public interface BasicMapBlockPanel {

    /**
     * Draws the zoom rectangle during a Ctrl drag; cleared on release.
     */
    public void setMarquee(Marquee m);

    public void clearMarquee();

    public Rectangle2D.Float getMapBlockBounds();

    public MapBlock getMapBlock();

    /**
     * Called after each pan, zoom or marquee change so the implementation can repaint.
     */
    public void onMapUpdate();

    public void setCursor(Cursor c);

}
