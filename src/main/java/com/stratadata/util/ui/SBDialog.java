package com.stratadata.util.ui;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import javax.swing.JDialog;

/**
 * Base of the program's dialogs: a JDialog that records whether it was closed with OK.
 */
public class SBDialog extends JDialog {

    private boolean ok = false;

    /** A modeless dialog without an owner. */
    public SBDialog() {
        this(null, false);
    }

    public SBDialog(Window parent, boolean modal) {
        // True gives the default modality type (application-modal), false a modeless dialog.
        super(parent, modal ? DEFAULT_MODALITY_TYPE : ModalityType.MODELESS);
    }

    /** @return true when the dialog was closed with OK (see {@link #setOK()}) */
    public boolean isOK() {
        return ok;
    }

    /** Sets whether the dialog counts as completed with OK, without closing it. */
    public void setIsOK(boolean ok) {
        // The flag only changes here; the dialog stays open.
        this.ok = ok;
    }

    /** Records that the dialog was completed with OK, and closes it. */
    public void setOK() {
        ok = true;
        dispose();
    }

    /** Centres a window on the screen, keeping it on screen when it is larger. */
    public static void centreWindow(Window window) {
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension size = window.getSize();
        // Math.max keeps the top-left corner on screen: a 1200-pixel-wide window on a 1000-pixel
        // screen goes to x=0, not x=-100.
        window.setLocation(Math.max(0, (screen.width - size.width) / 2),
                Math.max(0, (screen.height - size.height) / 2));
    }
}
