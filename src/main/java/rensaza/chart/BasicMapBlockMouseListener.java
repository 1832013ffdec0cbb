/*
 * Turns mouse presses, drags, releases, wheel turns and Ctrl key changes on a map panel into
 * panning, rubber-band zooming, wheel zooming, cursor changes and callbacks for registered
 * clickable points. A button-1 press records dragOrigin and captures whether Ctrl is held in
 * zoomDrag. Later drags either draw a marquee from that origin or pan step by step, and the
 * release either zooms to the marquee rectangle or ends the pan before clearing dragOrigin. A
 * press near a registered point while Ctrl is up goes to the click handler instead of starting a
 * drag. Ctrl presses and releases reported by the keyboard monitor refresh the cursor at the last
 * known mouse position.
 */
package rensaza.chart;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.logging.Logger;

import jsbchart.graphics.Marquee;
import jsbchart.graphics.SBGraphicsConverter;

import rensaza.uiutil.CursorFactory;

/**
 * Listener for mouse and keyboard events on the map block.
 */
public class BasicMapBlockMouseListener implements MouseListener, MouseMotionListener, MouseWheelListener,
                                                   KeyPressListener {

    // List<Object> parameter of consumers is a set of data related to clickable objects
    // underneath the mouse cursor. These can include a parent object and a child samples
    // object.  Base type is enforced, type-checking is performed in the consumer.

    private static final Logger LOGGER = Logger.getLogger(BasicMapBlockMouseListener.class.getName());

    /**
     * Hit radius around each clickable point, in the converter's event coordinates; the test is
     * strict, so a distance of 2.4 matches and 2.5 does not.
     */
    private static final float CLICKABLE_POINT_SIZE = 2.5f;

    private final SBGraphicsConverter converter;
    private final KeyboardStatusMonitor ksm;
    private final BasicMapBlockPanel panel;

    /**
     * Set only by a button-1 press that the click handler did not take, and cleared on every
     * release. For pans it moves to each drag point; for zoom drags it stays fixed at the press
     * point.
     */
    private Point2D.Float dragOrigin;
    /**
     * Ctrl state captured at press time, so pressing or releasing Ctrl mid-drag does not switch
     * between panning and zooming.
     */
    private boolean zoomDrag;
    /**
     * Updated only by mouseMoved, not during drags; while null, getCursorAtPoint skips the hit
     * test and falls back to the mode cursor.
     */
    private Point2D.Float lastMousePosition = null;
    /**
     * Duplicates are kept, so two entries at the same spot put two data items in the list passed
     * to the handler.
     */
    private final List<ClickableMapObject> clickableObjects = new ArrayList<>();

    /**
     * While null, clicks are never dispatched and the hand cursor never appears.
     */
    private BiConsumer<MouseEvent, List<Object>> mapClickHandler = null;

    public BasicMapBlockMouseListener(
            BasicMapBlockPanel panel, SBGraphicsConverter converter, KeyboardStatusMonitor ksm) {
        this.panel = panel;
        this.converter = converter;
        this.ksm = ksm;
        // Registering here is what lets keyPressed and keyReleased receive Ctrl changes from the
        // monitor.
        this.ksm.addListener(this);
    }

    @Override
    public void keyPressed(int keyCode) {
        // Refreshes the cursor without waiting for mouse movement, so it switches between the hand
        // or default cursor and the zoom cursor.
        if (keyCode == KeyEvent.VK_CONTROL) {
            panel.setCursor(getCursorAtPoint(lastMousePosition));
        }
    }

    @Override
    public void keyReleased(int keyCode) {
        if (keyCode == KeyEvent.VK_CONTROL) {
            panel.setCursor(getCursorAtPoint(lastMousePosition));
        }
    }

    public void clearMapObjects() {
        clickableObjects.clear();
    }

    public void addClickableObject(Point2D.Float p, Object object) {
        clickableObjects.add(new ClickableMapObject(p, object));
    }

    public void setClickableObjectHandler(BiConsumer<MouseEvent, List<Object>> handler) {
        mapClickHandler = handler;
    }

    /**
     * @inheritDoc
     */
    @Override
    public void mouseClicked(MouseEvent e) {
    }

    /**
     * @inheritDoc
     */
    @Override
    public void mousePressed(MouseEvent e) {
        // The clickable-object check runs before the button check, so any button, not just button
        // 1, reaches the handler when Ctrl is up.
        Point2D.Float point = converter.getEventPoint(e);
        // if the point corresponds to a clickable map object, the event takes
        // priority and is handled by the application
        if (mapClickHandler != null && isClickableObjectAtPoint(point) && !ksm.isCtrlPressed()) {
            mapClickHandler.accept(e, getClickableDataAtPoint(point));
        } else if (e.getButton() == MouseEvent.BUTTON1) {
            dragOrigin = converter.getEventPoint(e);
            zoomDrag = ksm.isCtrlPressed();
            // Only pans are announced to the map block at press time; zoom drags need nothing
            // until release.
            if (!zoomDrag && panel.getMapBlock() != null) {
                panel.getMapBlock().panOrResizeMapStart(point);
            }
            panel.setCursor(getCursorAtPoint(point));
        }
    }

    /**
     * @inheritDoc
     */
    @Override
    public void mouseReleased(MouseEvent e) {
        Point2D.Float point = converter.getEventPoint(e);
        // Three cases: finish a zoom drag, finish a pan, or, with no drag in progress, pass a
        // popup trigger to the handler.
        if (dragOrigin != null && zoomDrag) {
            Rectangle2D.Float rect = new Rectangle2D.Float();
            // setFrameFromDiagonal normalises the corners, so dragging up-left works: origin
            // (10,10) and release (4,6) give x=4, y=6, width 6, height 4.
            rect.setFrameFromDiagonal(dragOrigin, point);
            // A Ctrl click without movement gives zero width or height and is ignored, but the
            // marquee is still cleared below.
            if (rect.width > 0 && rect.height > 0 && panel.getMapBlock() != null
                        && panel.getMapBlockBounds() != null) {
                panel.getMapBlock().zoomToRect(rect, panel.getMapBlockBounds());
            }
            panel.clearMarquee();
            panel.onMapUpdate();
        } else if (dragOrigin != null) {
            if (panel.getMapBlock() != null) {
                panel.getMapBlock().panOrResizeMapEnd();
            }
        } else if (e.isPopupTrigger() && mapClickHandler != null) {
            mapClickHandler.accept(e, getClickableDataAtPoint(point));
        }
        // Cleared before the cursor is chosen so that getCursor returns a non-drag cursor.
        dragOrigin = null;
        panel.setCursor(getCursorAtPoint(point));
    }

    /**
     * @inheritDoc
     */
    @Override
    public void mouseEntered(MouseEvent e) {
    }

    /**
     * @inheritDoc
     */
    @Override
    public void mouseExited(MouseEvent e) {
    }

    /**
     * @inheritDoc
     */
    @Override
    public void mouseDragged(MouseEvent e) {
        if (dragOrigin != null && zoomDrag) {
            Point2D.Float p = converter.getEventPoint(e);
            // The marquee always spans from the fixed press point to the current point.
            panel.setMarquee(new Marquee(dragOrigin, p, Color.blue));
            panel.onMapUpdate();
        } else if (dragOrigin != null) {
            Point2D.Float p = converter.getEventPoint(e);
            if (panel.getMapBlock() != null) {
                panel.getMapBlock().panMap(dragOrigin, p);
            }
            // Moving the origin makes each panMap call receive only the movement since the
            // previous event: dragging from (0,0) to (3,0) and then (5,0) pans by 3 and then by 2.
            dragOrigin = p;
            panel.onMapUpdate();
        }
    }

    /**
     * @inheritDoc
     */
    @Override
    public void mouseMoved(MouseEvent e) {
        Point2D.Float p = converter.getEventPoint(e);
        // While a drag is in progress, the cursor chosen at press time is left alone.
        if (dragOrigin == null) {
            panel.setCursor(getCursorAtPoint(p));
        }
        lastMousePosition = p;
    }

    /**
     * @inheritDoc
     */
    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
        Point2D.Float p = converter.getEventPoint(e);
        Rectangle2D.Float bounds = panel.getMapBlockBounds();
        if (bounds != null) {
            // A positive rotation (toward the user) zooms in and a negative one zooms out; a zero
            // rotation changes nothing, yet onMapUpdate still runs.
            if (e.getWheelRotation() > 0) {
                panel.getMapBlock().zoomInAt(p, bounds);
            } else if (e.getWheelRotation() < 0) {
                panel.getMapBlock().zoomOutAt(p, bounds);
            }
        }
        panel.onMapUpdate();
    }

    private boolean isClickableObjectAtPoint(Point2D.Float point) {
        // Builds the full match list only to test whether it is empty.
        return !getClickableDataAtPoint(point).isEmpty();
    }

    private List<Object> getClickableDataAtPoint(Point2D.Float point) {
        // Matches come back in registration order as an unmodifiable list.
        return clickableObjects.stream()
                .filter(o -> o.isAtPoint(point, CLICKABLE_POINT_SIZE))
                .map(ClickableMapObject::data)
                .toList();
    }

    private Cursor getCursorAtPoint(Point2D.Float point) {
        Cursor c;
        // Ctrl suppresses the hand cursor because a Ctrl press starts a zoom drag rather than a
        // click.
        if (point != null && dragOrigin == null && mapClickHandler != null
            && isClickableObjectAtPoint(point) && !ksm.isCtrlPressed()) {
            c = new Cursor(Cursor.HAND_CURSOR);
        } else {
            c = getCursor();
        }
        return c;
    }

    private Cursor getCursor() {
        Cursor c;
        // During a drag the cursor follows the captured mode; otherwise it follows the live Ctrl
        // state.
        if (dragOrigin != null) {
            if (zoomDrag) {
                c = CursorFactory.getZoomCursor();
            } else {
                c = new Cursor(Cursor.MOVE_CURSOR);
            }
        } else {
            // Cursor controls
            if (ksm.isCtrlPressed()) {
                c = CursorFactory.getZoomCursor();
            } else {
                c = new Cursor(Cursor.DEFAULT_CURSOR);
            }
        }
        return c;
    }

    /**
     * Pairs a map location with the opaque data handed to the click handler; the compact
     * constructor rejects a null location or null data.
     */
    private record ClickableMapObject(Point2D.Float location, Object data) {

        public ClickableMapObject {
            Objects.requireNonNull(location);
            Objects.requireNonNull(data);
        }

        public boolean isAtPoint(Point2D.Float point, float margin) {
            // Euclidean distance, strictly less than the margin.
            return point.distance(location) < margin;
        }
    }
}
