package util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.beans.PropertyVetoException;
import java.io.BufferedInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.event.InternalFrameEvent;
import javax.swing.table.JTableHeader;
import javax.swing.text.JTextComponent;

/**
 * Shared helpers: SQL literals, number formatting and rounding, keystroke filters for text
 * fields, window placement and the internal-frame Windows menu.
 */
public class SB {

    private static final Logger log = Logger.getLogger(SB.class.getName());

    /** Date format for created/modified dates shown in dialogs. */
    public static final DateFormat df = new SimpleDateFormat("dd-MMM-yyyy HH:mm");

    /** Client property marking the frame items that the Windows menu holds. */
    private static final String WINDOW_ITEM = "SB.windowItem";

    private SB() {
    }

    // ---------------------------------------------------------------- SQL

    /**
     * @return the string as an SQL literal: quoted, with embedded quotes doubled; NULL for null
     */
    public static String DBString(String s) {
        if (s == null) {
            return "NULL";
        }
        // For example, it's becomes 'it''s'.
        return "'" + s.replace("'", "''") + "'";
    }

    // ---------------------------------------------------------------- numbers

    /**
     * @return the value with exactly the given number of decimals, '.' as separator and no
     * grouping, e.g. floatString(1234.5, 2) gives "1234.50"
     */
    public static String floatString(double value, int decimals) {
        // Locale.ROOT gives '.' and '-' in every locale. The "0" pattern keeps one integer digit,
        // so 0.5 with 2 decimals gives "0.50".
        DecimalFormat f = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.ROOT));
        f.setMinimumFractionDigits(Math.max(decimals, 0));
        f.setMaximumFractionDigits(Math.max(decimals, 0));
        // Ties round away from zero instead of DecimalFormat's default half-even.
        f.setRoundingMode(RoundingMode.HALF_UP);
        return f.format(value);
    }

    /** @return as {@link #floatString(double, int)}; "" for null */
    public static String floatString(Double value, int decimals) {
        return value == null ? "" : floatString(value.doubleValue(), decimals);
    }

    /** @return the value rounded half-up to the given number of decimals */
    public static double round(double value, int decimals) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return value;
        }
        // Rounds the shortest decimal text of the double, so round(1.005, 2) gives 1.01.
        return new BigDecimal(Double.toString(value)).setScale(decimals, RoundingMode.HALF_UP).doubleValue();
    }

    /** @return as {@link #round(double, int)}; null for null */
    public static Double round(Double value, int decimals) {
        return value == null ? null : round(value.doubleValue(), decimals);
    }

    /** @return the value rounded to the given number of significant figures */
    public static double roundToSignificantFigures(double value, int figures) {
        // Zero, NaN and the infinities come back unchanged. BigDecimal cannot hold the last two.
        if (value == 0 || Double.isNaN(value) || Double.isInfinite(value)) {
            return value;
        }
        // For example, 12345.6 to 3 figures gives 12300.0. A count of 0 means no rounding, and a
        // negative count throws IllegalArgumentException.
        return new BigDecimal(value).round(new MathContext(figures, RoundingMode.HALF_UP)).doubleValue();
    }

    /** @return true when both are null or both are equal */
    public static boolean equal(Object a, Object b) {
        return Objects.equals(a, b);
    }

    /**
     * Checks two ranges for overlap. Ranges that only touch do not overlap.
     *
     * @throws SBException when (top1, base1) and (top2, base2) overlap
     */
    public static void checkOverlap(int top1, int base1, int top2, int base2) throws SBException {
        // Taking min and max lets either end come first. Strict comparison means (0,10) and
        // (10,20) only touch and pass.
        if (Math.min(top1, base1) < Math.max(top2, base2) && Math.min(top2, base2) < Math.max(top1, base1)) {
            throw new SBException("Ranges overlap");
        }
    }

    /**
     * @return the depth, stored in metres, in the given units ('F' or 'M') with the given
     * decimals; "" for null
     */
    public static String getDepthString(Float depthM, char units, int decimals) {
        if (depthM == null) {
            return "";
        }
        return floatString(com.stratadata.util.depth.DepthUtils.convFromM(depthM.doubleValue(), units), decimals);
    }

    /** @return as {@link #getDepthString(Float, char, int)} */
    public static String getDepthString(Double depthM, char units, int decimals) {
        // Narrowed to float first, so it formats the same as the Float overload.
        return depthM == null ? "" : getDepthString(depthM.floatValue(), units, decimals);
    }

    /** @return as {@link #getDepthString(Float, char, int)} */
    public static String getDepthString(double depthM, char units, int decimals) {
        return floatString(com.stratadata.util.depth.DepthUtils.convFromM(depthM, units), decimals);
    }

    /**
     * @return the name with the characters that file systems refuse (\ / : * ? " < > |) replaced
     * by '_'
     */
    public static String makeFileName(String name) {
        if (name == null) {
            return "";
        }
        // Control characters such as tabs and newlines also become '_'. Trimming comes after, so
        // it removes only outer spaces.
        return name.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_").trim();
    }

    // ---------------------------------------------------------------- keystroke filters

    /** @return true for keys that edit without adding a character (backspace, delete, controls) */
    private static boolean isControlKey(KeyEvent evt) {
        char c = evt.getKeyChar();
        // Ctrl and Alt combinations are shortcuts, not text, so every filter lets them through.
        return c == KeyEvent.CHAR_UNDEFINED || Character.isISOControl(c) || evt.isControlDown() || evt.isAltDown();
    }

    /** @return the length the field text would have after the typed key replaces the selection */
    private static int lengthAfterKey(JTextComponent field) {
        String text = field.getText();
        int selected = 0;
        if (field.getSelectedText() != null) {
            selected = field.getSelectedText().length();
        }
        // The +1 counts the typed character, e.g. 5 characters with 2 selected gives 4.
        return (text == null ? 0 : text.length()) - selected + 1;
    }

    /** @return the field text with the typed key in place of the selection */
    private static String textAfterKey(JTextComponent field, char c) {
        String text = field.getText() == null ? "" : field.getText();
        // The bounds are clamped to the text, with end never before start, so substring cannot
        // throw.
        int start = Math.min(field.getSelectionStart(), text.length());
        int end = Math.min(Math.max(field.getSelectionEnd(), start), text.length());
        return text.substring(0, start) + c + text.substring(end);
    }

    /**
     * Keystroke filter limiting the field to len characters. A refused key is consumed.
     *
     * @return true when the key was refused
     */
    public static boolean lenField(JTextComponent field, int len, KeyEvent evt) {
        // Editing keys are never refused, so a full field can still be shortened.
        if (isControlKey(evt)) {
            return false;
        }
        if (lengthAfterKey(field) > len) {
            evt.consume();
            return true;
        }
        return false;
    }

    /**
     * As {@link #lenField(JTextComponent, int, KeyEvent)}, with the typed letter upper-cased.
     *
     * @return true when the key was refused
     */
    public static boolean uCaseField(JTextComponent field, int len, KeyEvent evt) {
        if (lenField(field, len, evt)) {
            return true;
        }
        // Only typed characters are upper-cased. Keys let through as controls keep their char.
        if (!isControlKey(evt)) {
            evt.setKeyChar(Character.toUpperCase(evt.getKeyChar()));
        }
        return false;
    }

    /**
     * Keystroke filter for a decimal number of at most len characters: digits, one '.', and a
     * leading '-' when negative values are allowed. A refused key is consumed.
     *
     * @return true when the key was refused
     */
    public static boolean floatFieldVal(JTextComponent field, int len, KeyEvent evt, boolean allowNegative) {
        return numberKey(field, len, evt, allowNegative, true);
    }

    /**
     * Keystroke filter for a whole number of at most len characters, with a leading '-' when
     * negative values are allowed. A refused key is consumed.
     *
     * @return true when the key was refused
     */
    public static boolean intFieldVal(JTextComponent field, int len, KeyEvent evt, boolean allowNegative) {
        return numberKey(field, len, evt, allowNegative, false);
    }

    private static boolean numberKey(JTextComponent field, int len, KeyEvent evt, boolean allowNegative,
            boolean decimal) {
        if (isControlKey(evt)) {
            return false;
        }
        // Length is checked before the character kind. lenField consumes a refused key itself.
        if (lenField(field, len, evt)) {
            return true;
        }
        char c = evt.getKeyChar();
        boolean ok;
        if (Character.isDigit(c)) {
            ok = true;
        } else {
            // Sign and point are judged on the text as it would read after the key, so typing over
            // a selection that holds them is allowed.
            String after = textAfterKey(field, c);
            if (c == '-') {
                // '-' must end up first and be the only one. Typed before "12" it passes, after a
                // digit it fails.
                ok = allowNegative && after.indexOf('-') == 0 && after.lastIndexOf('-') == 0;
            } else if (c == '.') {
                // indexOf equals lastIndexOf only when there is at most one point. Partial text
                // such as "-" or "." passes, since the number is still being typed.
                ok = decimal && after.indexOf('.') == after.lastIndexOf('.');
            } else {
                ok = false;
            }
        }
        if (!ok) {
            evt.consume();
        }
        return !ok;
    }

    // ---------------------------------------------------------------- windows

    /** Centres a dialog on the screen. */
    public static void centreDialog(Window dialog) {
        centreWindow(dialog);
    }

    /** Centres a window on the screen, keeping it on screen when it is larger. */
    public static void centreWindow(Window window) {
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension size = window.getSize();
        // Clamped at 0 so a window larger than the screen keeps its top-left corner, and title
        // bar, on screen.
        window.setLocation(Math.max(0, (screen.width - size.width) / 2),
                Math.max(0, (screen.height - size.height) / 2));
    }

    /** Shows the column titles of a table in bold. */
    public static void setTableHeaderBold(JTable table) {
        JTableHeader header = table.getTableHeader();
        if (header != null) {
            Font f = header.getFont();
            if (f != null) {
                header.setFont(f.deriveFont(Font.BOLD));
            }
        }
    }

    /** Arranges the desktop's open frames diagonally, each offset from the one before. */
    public static void cascade(JDesktopPane desktop) {
        JInternalFrame[] frames = openFrames(desktop);
        // Each frame shrinks by 25 per frame so the last one fits, but never below 200x150. For
        // example, 1000x700 with 4 frames gives 900x600 each at offsets 0 to 75.
        int offset = 25;
        int width = Math.max(200, desktop.getWidth() - offset * frames.length);
        int height = Math.max(150, desktop.getHeight() - offset * frames.length);
        for (int i = 0; i < frames.length; i++) {
            // The array is walked from the end and each frame brought to front, so frames[0] ends
            // on top at the largest offset.
            JInternalFrame f = frames[frames.length - 1 - i];
            f.setBounds(i * offset, i * offset, width, height);
            f.toFront();
        }
    }

    /** Arranges the desktop's open frames in a grid that fills it. */
    public static void tile(JDesktopPane desktop) {
        JInternalFrame[] frames = openFrames(desktop);
        if (frames.length == 0) {
            return;
        }
        // Near-square grid: 5 frames give 3 columns and 2 rows. Integer division may leave a few
        // pixels unused at the right and bottom.
        int cols = (int) Math.ceil(Math.sqrt(frames.length));
        int rows = (int) Math.ceil(frames.length / (double) cols);
        int w = desktop.getWidth() / cols;
        int h = desktop.getHeight() / rows;
        for (int i = 0; i < frames.length; i++) {
            frames[i].setBounds((i % cols) * w, (i / cols) * h, w, h);
        }
    }

    private static JInternalFrame[] openFrames(JDesktopPane desktop) {
        return java.util.Arrays.stream(desktop.getAllFrames())
                .filter(f -> f.isVisible() && !f.isIcon() && !f.isClosed())
                .toArray(JInternalFrame[]::new);
    }

    /** Lists the desktop's frames at the foot of the Windows menu, the activated one checked. */
    public static void jInternalFrameActivated(InternalFrameEvent evt, JDesktopPane desktop, JMenu menu) {
        rebuildWindowsMenu(desktop, menu, null, evt.getInternalFrame());
    }

    /** Takes the closing frame out of the Windows menu. */
    public static void jInternalFrameClosing(InternalFrameEvent evt, JDesktopPane desktop, JMenu menu) {
        rebuildWindowsMenu(desktop, menu, evt.getInternalFrame(), null);
    }

    private static void rebuildWindowsMenu(JDesktopPane desktop, JMenu menu, JInternalFrame closing,
            JInternalFrame active) {
        JPopupMenu popup = menu.getPopupMenu();
        // Only tagged items are removed, so the menu's own entries stay above the list.
        for (Component c : popup.getComponents()) {
            if (c instanceof JComponent && Boolean.TRUE.equals(((JComponent) c).getClientProperty(WINDOW_ITEM))) {
                popup.remove(c);
            }
        }
        boolean first = true;
        for (JInternalFrame frame : desktop.getAllFrames()) {
            // During the closing event the frame is still on the desktop and not yet closed, so it
            // is skipped by identity.
            if (frame == closing || frame.isClosed()) {
                continue;
            }
            // The separator is added only when at least one frame is listed.
            if (first) {
                javax.swing.JSeparator sep = new javax.swing.JSeparator();
                sep.putClientProperty(WINDOW_ITEM, Boolean.TRUE);
                popup.add(sep);
                first = false;
            }
            // Checked when it is the frame being activated or already selected.
            JCheckBoxMenuItem item = new JCheckBoxMenuItem(frame.getTitle(), frame == active || frame.isSelected());
            item.putClientProperty(WINDOW_ITEM, Boolean.TRUE);
            item.addActionListener(e -> {
                try {
                    // An iconified frame is restored first so that selecting it shows it.
                    if (frame.isIcon()) {
                        frame.setIcon(false);
                    }
                    frame.setSelected(true);
                    frame.toFront();
                } catch (PropertyVetoException ex) {
                    log.log(Level.FINE, null, ex);
                }
            });
            popup.add(item);
        }
    }

    // ---------------------------------------------------------------- sound

    /**
     * Plays a sound: the wav resource (the clip is loaded once and reused), else the desktop's
     * sound of the given property, else a beep.
     *
     * @return the clip to pass in next time (null when the resource could not be played)
     */
    public static Clip playSound(Component parent, Clip clip, String resource, String desktopSound) {
        try {
            // Loaded only when no clip is passed in. Callers keep the returned clip for reuse.
            if (clip == null) {
                InputStream in = SB.class.getResourceAsStream(resource);
                if (in != null) {
                    AudioInputStream audio = AudioSystem.getAudioInputStream(new BufferedInputStream(in));
                    clip = AudioSystem.getClip();
                    clip.open(audio);
                }
            }
            if (clip != null) {
                // Stopping and rewinding means a call during playback restarts the sound from the
                // start.
                clip.stop();
                clip.setFramePosition(0);
                clip.start();
                return clip;
            }
        } catch (Exception | LinkageError ex) {
            log.log(Level.FINE, "Cannot play " + resource, ex);
            clip = null;
        }
        // On some platforms desktop sound properties are Runnables that play the sound.
        Object sound = Toolkit.getDefaultToolkit().getDesktopProperty(desktopSound);
        if (sound instanceof Runnable) {
            ((Runnable) sound).run();
        } else {
            Toolkit.getDefaultToolkit().beep();
        }
        // This is null when the resource was missing or failed, so the next call tries loading it
        // again.
        return clip;
    }

}
