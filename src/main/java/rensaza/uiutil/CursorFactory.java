package rensaza.uiutil;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;

/**
 * The program's own mouse cursors, drawn from images in /resources/icon/; the nearest standard
 * cursor when an image can't be had (or there is no screen).
 */
public class CursorFactory {

    private static final Logger LOGGER = Logger.getLogger(CursorFactory.class.getName());
    private static final String CURSOR_PATH = "/resources/icon/";

    /**
     * Each cursor is built on first request and then reused. The synchronized getters keep two
     * threads from building it twice.
     */
    private static Cursor dragMoveCursor = null;
    private static Cursor marqueeZoomCursor = null;
    private static Cursor zoomCursor = null;

    private CursorFactory() {
    }

    /** Cursor for dragging an item along a chart */
    public static synchronized Cursor getDragMoveCursor() {
        if (dragMoveCursor == null) {
            dragMoveCursor = createCursor("cursorDragMove.png", "Drag move", Cursor.MOVE_CURSOR);
        }
        return dragMoveCursor;
    }

    /** Cursor for drawing the box to zoom into */
    public static synchronized Cursor getMarqueeZoomCursor() {
        if (marqueeZoomCursor == null) {
            marqueeZoomCursor = createCursor("cursorMarqueeZoom.png", "Marquee zoom", Cursor.CROSSHAIR_CURSOR);
        }
        return marqueeZoomCursor;
    }

    /** Cursor for zooming a map by clicking */
    public static synchronized Cursor getZoomCursor() {
        if (zoomCursor == null) {
            zoomCursor = createCursor("cursorZoom.png", "Zoom", Cursor.CROSSHAIR_CURSOR);
        }
        return zoomCursor;
    }

    /**
     * @param imageName the cursor's image, hot spot in its middle
     * @param fallback the standard cursor used without the image
     */
    private static Cursor createCursor(String imageName, String name, int fallback) {
        URL url = CursorFactory.class.getResource(CURSOR_PATH + imageName);
        // In a headless environment no custom cursor can be made, so the standard cursor is
        // returned without calling the Toolkit.
        if (url == null || GraphicsEnvironment.isHeadless()) {
            return Cursor.getPredefinedCursor(fallback);
        }
        try {
            // ImageIcon waits for the image to load, so its width and height can be read straight
            // away.
            Image image = new ImageIcon(url).getImage();
            // The platform may scale the cursor to another size. A size of 0 by 0 means custom
            // cursors are not supported.
            Dimension size = Toolkit.getDefaultToolkit().getBestCursorSize(image.getWidth(null), image.getHeight(null));
            if (size.width == 0 || size.height == 0) {
                return Cursor.getPredefinedCursor(fallback);
            }
            // The hot spot is the centre of the platform size, for example (16, 16) for a 32 by 32
            // cursor.
            return Toolkit.getDefaultToolkit().createCustomCursor(image, new Point(size.width / 2, size.height / 2), name);
        } catch (RuntimeException e) {
            LOGGER.log(Level.WARNING, "Can't make cursor " + name, e);
            return Cursor.getPredefinedCursor(fallback);
        }
    }
}
