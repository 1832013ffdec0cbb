package com.stratadata.util.ui;

import java.awt.Desktop;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.net.URI;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Opens pages of the help in the system browser. The help root is the setting {@code help.url}
 * (system property), by default the {@code help} folder beside the program; admin/support pages
 * are under its {@code admin} sub-folder.
 */
public class HelpUtils {

    private static final Logger log = Logger.getLogger(HelpUtils.class.getName());

    private HelpUtils() {
    }

    /** @return the address of a help page */
    public static URI getHelpURI(String page) {
        String root = System.getProperty("help.url");
        if (root == null || root.isEmpty()) {
            // The relative folder is taken from the working directory.
            root = new File("help").toURI().toString();
        }
        // Without a trailing slash, resolve replaces the last segment of the root instead of
        // adding the page below it: root ".../help" with "a.html" would give ".../a.html".
        if (!root.endsWith("/")) {
            root += "/";
        }
        return URI.create(root).resolve(page);
    }

    /** Opens a page of the user help. */
    public static void openHelp(String page) {
        browse(getHelpURI(page));
    }

    /** Opens a page of the administration and support help. */
    public static void openAdminSupport(String page) {
        browse(getHelpURI("admin/" + page));
    }

    private static void browse(URI uri) {
        try {
            // With no desktop browser the address is only logged, so the user can still find the
            // page.
            if (!GraphicsEnvironment.isHeadless() && Desktop.isDesktopSupported()
                    && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(uri);
            } else {
                log.log(Level.INFO, "Help page: {0}", uri);
            }
        } catch (Exception ex) {
            log.log(Level.WARNING, "Cannot open help page " + uri, ex);
        }
    }
}
