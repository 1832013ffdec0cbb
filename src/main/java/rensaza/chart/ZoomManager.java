package rensaza.chart;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JViewport;
import javax.swing.SwingUtilities;

import jsbchart.core.IZoomManager;
import jsbchart.graphics.SBGraphicsConverter;

/**
 * Class used to manage the drawing zoom on a component (Chart or Overview)
 *
 */
public class ZoomManager implements IZoomManager
{
    /**
     * Log object
     */
    private static final Logger LOGGER = Logger.getLogger(ZoomManager.class.getName());

    /**
     * Maximum allowable zoom factor.
     */
    private static final float ZOOM_MAX = 26.0f;
    /**
     * Minimum allowable zoom factor.
     */
    private static final float ZOOM_MIN = 0.04f;
    /**
     * Increment factor used for zooming in/out
     */
    private static final float ZOOM_INCREMENT = 1.25f;
    /**
     * Pixels per millimetre at zoom 1 (72 dpi).
     */
    private static final float mmtopix = 2.8346457f;
    /**
     * reference to the parent zoomable component..
     */
    private final ZoomPanel panel;
    /**
     * object responsible for managing unit-dependent calculations
     */
    private final SBGraphicsConverter converter;
    /**
     * Chart zoom factor.
     * <li>Zoom=1 would equate to the true scale dimensions of the printed
     * chart.
     * <li>Zoom=0.5 would be half=size, so 0.25 would be 1/4-size, etc.
     * <li>Zoom=2 would be double-size, so zoom=4 would be 4x, etc.
     */
    private float zoom = 1.0f;
    /**
     * Object to keep track of zoom listeners
     */
    private List<ZoomListener> zoomListeners = new LinkedList<>();

    /**
     * Create a zoom manager
     */
    public ZoomManager(ZoomPanel parentPanel, double transformationFactor)
    {
        this.panel = parentPanel;
        this.converter = new SBGraphicsConverter(transformationFactor);
    }

    /**
     * Get the zoom factor
     *
     * @return
     */
    @Override
    public float getZoom()
    {
        return zoom;
    }

    /**
     * Add a new {@link ZoomListener} to the objects zoom listeners.
     *
     * @param l
     */
    public void addZoomListener(ZoomListener l)
    {
        zoomListeners.add(l);
    }

    /**
     * Will notify all zoom listeners that the zoom has changed.
     */
    private void notifyZoomListeners()
    {
        zoomListeners.stream().forEach((l) ->
        {
            l.zoomChanged(zoom);
        });
    }

    /**
     * Zoom in on the component.
     */
    public void zoomIn()
    {
        // Centre of the visible rectangle in view coordinates; a 800x600 view rect at (100,50)
        // gives (500,350), so the zoom keeps that point fixed.
        JViewport viewport = (JViewport) SwingUtilities.getAncestorOfClass(JViewport.class, panel.getComponent());
        if (viewport == null)
        {
            // With no enclosing viewport there is no scroll position to preserve, so the zoom is
            // simply scaled by 1.25.
            updateZoom(this.zoom * ZOOM_INCREMENT);
        }
        else
        {
            Rectangle rect = viewport.getViewRect();
            int centreX = rect.x + (int) ((double) rect.width / 2.0);
            int centreY = rect.y + (int) ((double) rect.height / 2.0);
            zoomInAt(centreX, centreY);
        }
        // zoomInAt already notifies through zoomAtPoint, so with a viewport listeners are told
        // twice; zoomOut and resetZoom notify only once.
        notifyZoomListeners();
    }

    /**
     * Zoom out on the component.
     */
    public void zoomOut()
    {
        JViewport viewPort = (JViewport) SwingUtilities.getAncestorOfClass(JViewport.class, panel.getComponent());
        if (viewPort == null)
        {
            updateZoom(this.zoom / ZOOM_INCREMENT);
        }
        else
        {
            Rectangle rect = viewPort.getViewRect();
            int centreX = rect.x + (int) ((double) rect.width / 2.0);
            int centreY = rect.y + (int) ((double) rect.height / 2.0);
            zoomOutAt(centreX, centreY);
        }
    }

    /**
     * Reset the zoom level to 1:1
     */
    public void resetZoom()
    {
        JViewport viewPort = (JViewport) SwingUtilities.getAncestorOfClass(JViewport.class, panel.getComponent());
        if (viewPort == null)
        {
            // updateZoom never notifies, so this branch must call the listeners itself.
            updateZoom(1f);
            notifyZoomListeners();
        }
        else
        {
            Rectangle rect = viewPort.getViewRect();
            int centreX = rect.x + (int) ((double) rect.width / 2.0);
            int centreY = rect.y + (int) ((double) rect.height / 2.0);
            // zoomAtPoint notifies listeners, so no separate notification is needed here.
            zoomAtPoint(1f, centreX, centreY);
        }
    }

    /**
     * set the zoom level directly, this action can not be undone.
     *
     * @param newZoom
     */
    public void setZoom(float newZoom)
    {
        // set new zoom and chart's w, h:
        this.zoom = newZoom;

        // set the converter zoom so that all has the same
        this.converter.setZoom(newZoom);
    }

    /**
     * Will re-set the zoom value and update the component
     *
     * changes the zoom level and refreshes the view (called from
     * zoomIn(), zoomOut() etc).
     *
     * @param newZoom
     */
    private void updateZoom(float newZoom)
    {
        // check within range [0.04, 26.0]
        if (newZoom > ZOOM_MAX)
        {
            // Out-of-range zooms are ignored rather than clamped, so the zoom stays where it was.
            return;
        }
        if (newZoom < ZOOM_MIN)
        {
            return;
        }
        // set new zoom and chart's w, h:
        this.zoom = newZoom;

        // set the converter zoom so that all has the same
        this.converter.setZoom(newZoom);

        // set the chart preferred size
        panel.setSize();

        // make sure the view is the zoomed chart state (the chart called repaints():
        panel.revalidate();
        // test repaint() the viewport:
        panel.repaint();
    }

    /**
     * Zooms-in (i.e. x1.25) the input component about the mouse point.
     *
     * @param x position (such as mouse move) to center the zoom.
     * @param y
     */
    public void zoomInAt(int x, int y)
    {
        // work out the new zoom..
        float newZoom = this.zoom * ZOOM_INCREMENT;
        // and rely on the zoomAtPoint...
        zoomAtPoint(newZoom, x, y);
    }

    /**
     * Zooms-out (i.e. /1.25) the input component about the mouse point.
     *
     * @param x position (such as mouse move) to center the zoom.
     * @param y
     */
    public void zoomOutAt(int x, int y)
    {
        // work out the new zoom..
        float newZoom = this.zoom / ZOOM_INCREMENT;
        // and rely on the zoomAtPoint...
        zoomAtPoint(newZoom, x, y);
    }

    /**
     * ZOOMS the input component about the given point i.e. mouse press the view
     * be zoomed around given (x,y) pixel-point at the new-zoom level)
     *
     * this method will call the ZoomPanel.setSize() and
     * JViewport.setViewSize(view-preferred-size)
     *
     * @param x
     * @param y
     */
    private void zoomAtPoint(float newZoom, int x, int y)
    {
        // check within range [0.04, 26.0]
        if (newZoom > ZOOM_MAX)
        {
            // A step that would pass a limit is dropped entirely, not clamped; at zoom 25 a zoom
            // in to 31.25 does nothing and listeners are still not notified.
            return;
        }
        if (newZoom < ZOOM_MIN)
        {
            return;
        }
        JViewport viewport = (JViewport) SwingUtilities.getAncestorOfClass(JViewport.class, panel.getComponent());
        if (viewport == null)
        {
            updateZoom(newZoom);
        }
        else
        {
            // press the mouse point to mm, e.g. at zoom=1, this would be printer coords
            float xmm = (float) x / (mmtopix * this.zoom);
            float ymm = (float) y / (mmtopix * this.zoom);

            // the vector from the current view top-left to the click point
            Rectangle r = viewport.getViewRect();
            // Offset of the point inside the visible rect; it is kept equal after zooming so the
            // point stays under the cursor.
            int dx = x - r.x;
            int dy = y - r.y;

            // set new zoom
            this.zoom = newZoom;

            // set the converter zoom so that all has the same
            this.converter.setZoom(newZoom);

            // set the chart preferred size
            panel.setSize();

            // reset the viewport size to that of the chart
            viewport.setViewSize(panel.getPreferredSize());

            // new mouse press position, in pixels..
            int newX = (int) (xmm * mmtopix * zoom);
            // Example: at zoom 1 a point at x=283 is about 100mm; at zoom 1.25 it moves to 354
            // pixels.
            int newY = (int) (ymm * mmtopix * zoom);

            // ... & subtract this vector to find the new view top-left
            int posX = newX - dx;
            // With dx=83 that gives a view left of 354-83=271.
            int posY = newY - dy;

            // set the position, not allowing negative coordinates
            if (posX < 0)
            {
                // Only the lower bound is clamped; positions beyond the right or bottom are left
                // to the viewport.
                posX = 0;
            }
            if (posY < 0)
            {
                posY = 0;
            }
            viewport.setViewPosition(new Point(posX, posY));

            // makes sure the view is the zoomed chart state (the chart called repaints():
            panel.revalidate();
            // test repaint() the viewport:
            panel.repaint();
        }
        // Reached on both branches, so listeners are notified once per accepted zoom.
        notifyZoomListeners();
    }

    /**
     * Zoom the chart to the given rectangle. The rectangle is in mm
     *
     * @param rect region to zoom into (in mm)
     */
    public void zoomToRect(Rectangle2D.Float rect)
    {
        // give a minimum size...
        if ((rect.getWidth() < 2) && (rect.getHeight() < 2))
        {
            // Only a region under 2mm in both width and height is rejected; a thin but long region
            // is still accepted.
            return;
        }

        JViewport viewport = ((JViewport) SwingUtilities.getAncestorOfClass(JViewport.class, panel.getComponent()));
        if (viewport != null)
        {
            Dimension s = viewport.getSize();

            // work out the ideal zoom based on the printed zoom unit:
            float idealWzoom = (float) s.width / (rect.width * mmtopix);
            // The zoom that would make the region fill the viewport; the smaller of the two fits
            // both dimensions.
            float idealHzoom = (float) s.height / (rect.height * mmtopix);
            float zoomFactor = ZOOM_INCREMENT;

            // start from the current zoom
            float newZoom = this.zoom;

            // Grows by 1.25 steps from the current zoom until it reaches either ideal or ZOOM_MAX,
            // then steps back once to stay below.
            while (newZoom < ZOOM_MAX && (newZoom < idealWzoom) && (newZoom < idealHzoom))
            {
                // If the current zoom is already above the ideal, the loop does not run and the
                // rewind below zooms out by one step.
                newZoom = newZoom * zoomFactor;
            }
            // rewind back below ideal
            newZoom = newZoom / zoomFactor;

            // set the new zoom
            this.zoom = newZoom;

            // set the converter zoom so that all has the same
            this.converter.setZoom(newZoom);

            // set the chart preferred size
            panel.setSize();

            // reset the vp size to that of the chart
            viewport.setViewSize(panel.getPreferredSize());

            // new centre position, in pixels..
            int newX = (int) (rect.getCenterX() * mmtopix * zoom);
            // Region centre in mm converted to pixels at the new zoom.
            int newY = (int) (rect.getCenterY() * mmtopix * zoom);

            // ...& subtract half the viewport to find the new view top-left
            int posX = newX - (int) ((float) viewport.getWidth() * 0.5);
            // Half the viewport is subtracted so the region centre lands mid-view; no clamp to
            // zero is applied here.
            int posY = newY - (int) ((float) viewport.getHeight() * 0.5);
            // set the view position
            viewport.setViewPosition(new Point(posX, posY));

            // makes sure the view is the zoomed chart state (the chart called repaints():
            panel.revalidate();
            // test repaint() the viewport:
            panel.repaint();

            // No viewport means nothing is changed and no listener is notified.
            notifyZoomListeners();
        }
    }

    /**
     * Fit the chart to the screen...
     *
     * @param screenSize
     * @param chartWidth
     * @param chartHeight
     */
    public void fitToScreen(Dimension screenSize, float chartWidth, float chartHeight)
    {
        // take the largest zoom such that the chart width & height fits in the screen
        float newZoom = ZOOM_MAX;
        // Starts at ZOOM_MAX and divides by 1.25 until both pixel sizes are strictly smaller than
        // the screen.
        int w = (int) (chartWidth * mmtopix * newZoom);
        int h = (int) (chartHeight * mmtopix * newZoom);

        // decrease by a factor..
        while ((newZoom >= ZOOM_MIN) && ((w >= screenSize.width) || (h >= screenSize.height)))
        {
            // If even the smallest tried zoom is too large, the loop ends below ZOOM_MIN and
            // updateZoom ignores that value, leaving the zoom unchanged.
            newZoom = newZoom / ZOOM_INCREMENT;
            w = (int) (chartWidth * mmtopix * newZoom);
            h = (int) (chartHeight * mmtopix * newZoom);
        }

        this.updateZoom(newZoom);

        // updateZoom never notifies, so the listeners are called here even when the zoom was
        // rejected.
        notifyZoomListeners();
    }

    /**
     * Will scale the input pixels by the zoom factor.
     *
     * @param pixels
     * @return
     */
    public float scalePixels(int pixels)
    {
        return converter.convertUnscaledPixelsToFloat(pixels);
    }

    /**
     * Will return the scaled conversion factor from pixels to mm.
     *
     * @return
     */
    public double getAffineTransformFactor()
    {
        return converter.getTransformFactor();
    }
}
