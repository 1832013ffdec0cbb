package rensaza.util;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.GraphicsEnvironment;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

import rensaza.uiutil.icon.IconFactory;

/**
 * Base of the module windows: title, window icons and placement.
 */
public class SBFrame extends JFrame {

    private static final Logger LOGGER = Logger.getLogger(SBFrame.class.getName());
    /** Folder of the window icon images */
    public static final String FRAME_ICON_PATH = "/resources/frameicon/";
    /**
     * Each SVG is drawn at these sizes and the window system picks among them.
     */
    private static final int[] ICON_SIZES = {16, 24, 32, 48, 64};

    /**
     * Sets the title and the window icons.
     *
     * @param iconNames image files in /resources/frameicon/, one per size
     */
    protected void init(String title, String[] iconNames) {
        setTitle(title);
        List<Image> images = new ArrayList<>();
        for (String name : iconNames) {
            URL url = SBFrame.class.getResource(FRAME_ICON_PATH + name);
            // A missing image is logged and skipped, so the others still apply.
            if (url == null) {
                LOGGER.log(Level.WARNING, "Frame icon not found: {0}", name);
            } else {
                images.add(new ImageIcon(url).getImage());
            }
        }
        // When none are found the frame keeps its current icons instead of being given an empty
        // list.
        if (!images.isEmpty()) {
            setIconImages(images);
        }
    }

    /**
     * Sets the window icons from one SVG in /resources/frameicon/, drawn at each icon size.
     */
    public void setMultiResIconImage(String svgName) {
        URL url = SBFrame.class.getResource(FRAME_ICON_PATH + svgName);
        if (url == null) {
            LOGGER.log(Level.WARNING, "Frame icon not found: {0}", svgName);
            return;
        }
        List<Image> images = new ArrayList<>();
        for (int size : ICON_SIZES) {
            Image image = IconFactory.getSVGImage(url, size);
            // A size the SVG could not be drawn at is left out.
            if (image != null) {
                images.add(image);
            }
        }
        if (!images.isEmpty()) {
            setIconImages(images);
        }
    }

    /**
     * Places the window in the middle of the screen's usable area, shrinking it to fit.
     */
    public void centreOnScreen() {
        // The maximum window bounds leave out taskbars and docks.
        Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
        Dimension size = getSize();
        // A 1400x1000 window in a 1920x1040 area keeps its size and sits 260 right and 20 down; in
        // a 1280x720 area it shrinks to 1280x720.
        size.width = Math.min(size.width, screen.width);
        size.height = Math.min(size.height, screen.height);
        setSize(size);
        // screen.x and screen.y are added because the usable area need not start at 0,0, as with a
        // taskbar on the left or top.
        setLocation(screen.x + (screen.width - size.width) / 2, screen.y + (screen.height - size.height) / 2);
    }
}
