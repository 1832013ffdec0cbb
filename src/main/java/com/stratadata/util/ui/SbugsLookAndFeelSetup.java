package com.stratadata.util.ui;

import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.UIManager;

/**
 * Sets the Swing look and feel at start-up: the system's own where there is one, else the
 * cross-platform one. The setting {@code sbugs.laf} (system property) names another class.
 */
public class SbugsLookAndFeelSetup {

    private static final Logger log = Logger.getLogger(SbugsLookAndFeelSetup.class.getName());

    private SbugsLookAndFeelSetup() {
    }

    public static void setupLookAndFeel() {
        String laf = System.getProperty("sbugs.laf");
        if (laf == null || laf.isEmpty()) {
            laf = UIManager.getSystemLookAndFeelClassName();
        }
        // This must run before any Swing component is made, since components already built keep
        // the old look. A failure is logged and Swing keeps its current look and feel.
        try {
            UIManager.setLookAndFeel(laf);
        } catch (Exception ex) {
            log.log(Level.WARNING, "Cannot set look and feel " + laf, ex);
        }
    }

    /** @return true when the look and feel in use is the platform's native one */
    public static boolean isNativeLAF() {
        return UIManager.getLookAndFeel() != null && UIManager.getLookAndFeel().isNativeLookAndFeel();
    }
}
