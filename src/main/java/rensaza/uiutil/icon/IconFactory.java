package rensaza.uiutil.icon;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.AbstractButton;
import javax.swing.SwingWorker;

import org.apache.batik.transcoder.SVGAbstractTranscoder;
import org.apache.batik.transcoder.TranscoderException;
import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.image.ImageTranscoder;

import rensaza.userconnect.SbugsSession;

/**
 * Loads the program's icons by name from the resources, SVG icons drawn at the size asked for,
 * and keeps each one once loaded.
 */
public class IconFactory {

    private static final Logger LOGGER = Logger.getLogger(IconFactory.class.getName());
    /** Folder of the icons named without a folder */
    public static final String ICON_PATH = "/resources/icon/";
    /** Size asked for when none is given: an SVG is drawn at its own size */
    public static final int DEFAULT_SIZE = 0;

    /**
     * Shared with the worker thread of setButtonIconsInBackground, hence a concurrent map. Failed
     * loads are never stored, so a missing icon is searched for and warned about on every call.
     */
    private static final Map<String, Icon> CACHE = new ConcurrentHashMap<>();

    /**
     * A button and the icon it is to get.
     */
    public static class ButtonIconInfo {

        final AbstractButton button;
        final String name;
        final int size;

        public ButtonIconInfo(AbstractButton button, String name) {
            this(button, name, DEFAULT_SIZE);
        }

        public ButtonIconInfo(AbstractButton button, String name, int size) {
            this.button = button;
            this.name = name;
            this.size = size;
        }
    }

    private IconFactory() {
    }

    /**
     * @param name the icon's file name; without an extension, the SVG or PNG version is used as
     * {@link #getPrefIcon(String)} chooses
     */
    public static Icon getIcon(String name) {
        // Any dot, even one inside the name, skips the SVG/PNG choice, and the name is looked up
        // as a file name.
        if (name.indexOf('.') < 0) {
            return getPrefIcon(name);
        }
        return getIcon(ICON_PATH, name, DEFAULT_SIZE);
    }

    public static Icon getIcon(String name, int size) {
        return getIcon(ICON_PATH, name, size);
    }

    public static Icon getIcon(String name, Integer size) {
        // Unboxing throws NullPointerException for a null size.
        return getIcon(ICON_PATH, name, size.intValue());
    }

    public static Icon getIcon(String dir, String name) {
        return getIcon(dir, name, DEFAULT_SIZE);
    }

    /**
     * @param dir the resource folder, e.g. "/resources/icon/"
     * @param name the file name; an SVG is drawn size pixels square (at its own size for 0),
     * other images keep their size
     * @return the icon, or null when there is no such resource
     */
    public static Icon getIcon(String dir, String name, int size) {
        boolean svg = name.toLowerCase().endsWith(".svg");
        String path = dir + name;
        // SVG entries are keyed per size, e.g. "/resources/icon/lock.svg@16", since each size
        // gives a different image; other images ignore size and share one entry.
        String key = svg ? path + "@" + size : path;
        Icon icon = CACHE.get(key);
        // Check and put are separate steps: two threads missing the same key may both load it, and
        // the later put wins.
        if (icon == null) {
            URL url = IconFactory.class.getResource(path);
            if (url == null) {
                LOGGER.log(Level.WARNING, "Icon not found: {0}", path);
                return null;
            }
            if (svg) {
                BufferedImage image = getSVGImage(url, size);
                if (image == null) {
                    return null;
                }
                icon = new ImageIcon(image);
            } else {
                icon = new ImageIcon(url);
            }
            CACHE.put(key, icon);
        }
        return icon;
    }

    /**
     * Draws an SVG resource as an image size pixels square (at its own size for 0).
     *
     * @return the image, or null when the SVG can't be read
     */
    public static BufferedImage getSVGImage(URL url, int size) {
        // A holder the anonymous transcoder can write into; writeImage stores the drawn image
        // here.
        final BufferedImage[] result = new BufferedImage[1];
        ImageTranscoder transcoder = new ImageTranscoder() {
            @Override
            public BufferedImage createImage(int width, int height) {
                // ARGB keeps the SVG's transparent background.
                return new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            }

            @Override
            public void writeImage(BufferedImage image, TranscoderOutput output) {
                result[0] = image;
            }
        };
        // Zero or negative sizes add no hints, so the SVG's own width and height are used.
        if (size > 0) {
            transcoder.addTranscodingHint(SVGAbstractTranscoder.KEY_WIDTH, (float) size);
            transcoder.addTranscodingHint(SVGAbstractTranscoder.KEY_HEIGHT, (float) size);
        }
        try (InputStream in = url.openStream()) {
            TranscoderInput input = new TranscoderInput(in);
            // With the URI set, relative references inside the SVG resolve against the resource's
            // location.
            input.setURI(url.toString());
            // No output is needed because writeImage keeps the image itself.
            transcoder.transcode(input, null);
        } catch (TranscoderException | java.io.IOException e) {
            LOGGER.log(Level.WARNING, "Error reading icon " + url, e);
            return null;
        }
        return result[0];
    }

    /**
     * The preferred version of an icon: SVG when the session uses high resolution icons, PNG
     * otherwise.
     *
     * @param name the icon's name without extension
     */
    public static Icon getPrefIcon(String name) {
        // With no session yet, the PNG is used.
        if (SbugsSession.getSession() != null && SbugsSession.getSession().useHiResIcons()) {
            Icon icon = getIcon(ICON_PATH, name + ".svg", DEFAULT_SIZE);
            // An SVG that is missing or can't be drawn falls back to the PNG.
            if (icon != null) {
                return icon;
            }
        }
        return getIcon(ICON_PATH, name + ".png", DEFAULT_SIZE);
    }

    public static Icon getLockedIcon() {
        return getPrefIcon("locked");
    }

    public static Icon getUnlockedIcon() {
        return getPrefIcon("unlocked");
    }

    public static Icon getOverriddenIcon() {
        return getPrefIcon("overridden");
    }

    public static Icon getIconProject() {
        return getPrefIcon("panelProject");
    }

    public static Icon getIconProjectLocked() {
        return getPrefIcon("panelProjectLocked");
    }

    public static Icon getIconProjectUnlocked() {
        return getPrefIcon("panelProjectUnlocked");
    }

    public static Icon getIconGlobal() {
        return getPrefIcon("panelGlobal");
    }

    public static Icon getIconGlobalLocked() {
        return getPrefIcon("panelGlobalLocked");
    }

    public static Icon getIconGlobalUnlocked() {
        return getPrefIcon("panelGlobalUnlocked");
    }

    /**
     * Loads the icons in the background and sets each on its button once loaded; a button whose
     * icon can't be loaded keeps the one it has.
     */
    public static void setButtonIconsInBackground(final List<ButtonIconInfo> infos) {
        new SwingWorker<List<Icon>, Void>() {
            @Override
            protected List<Icon> doInBackground() {
                List<Icon> icons = new ArrayList<>();
                for (ButtonIconInfo info : infos) {
                    // Names here must carry their extension: unlike getIcon(String), this path
                    // makes no SVG/PNG choice.
                    icons.add(getIcon(ICON_PATH, info.name, info.size));
                }
                return icons;
            }

            @Override
            protected void done() {
                try {
                    // done runs on the event thread; icons are in the same order as infos.
                    List<Icon> icons = get();
                    for (int i = 0; i < infos.size(); i++) {
                        if (icons.get(i) != null) {
                            infos.get(i).button.setIcon(icons.get(i));
                        }
                    }
                } catch (InterruptedException e) {
                    // Restores the interrupt flag; no icons are set.
                    Thread.currentThread().interrupt();
                } catch (java.util.concurrent.ExecutionException e) {
                    // The cause is what doInBackground threw; in that case no button gets an icon.
                    LOGGER.log(Level.WARNING, "Error loading button icons", e.getCause());
                }
            }
        }.execute();
    }
}
