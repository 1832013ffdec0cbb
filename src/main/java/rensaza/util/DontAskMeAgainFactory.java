package rensaza.util;

import java.awt.Window;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * A factory for creating a confirm dialog that can expose a "Don't ask me again"
 * checkbox, and remember the option selected, ensuring the dialog is not shown again
 * until restart.
 */
public class DontAskMeAgainFactory {

    private static final String DONT_ASK_AGAIN = "Don't ask me again";
    /**
     * Remembered answers are shared across all callers and last only for the life of the JVM; the
     * map is unsynchronized, so calls are expected on one thread, normally the Swing event thread.
     */
    private static final Map<String, Integer> CONFIRMATION_MAP = new HashMap<>();

    /**
     * Checks previous remembered options for the given key, and if not present, creates
     * a confirm dialog that also provides a "Don't ask me again" checkbox.<br>
     * All <code>String</code> parameters should really be unique to one confirm dialog.
     *
     * @param key If this matches an option remembered for a previous confirm dialog, then
     *            the remembered option is returned and the dialog is not shown
     * @param messageParent the parent <code>Window</code> for the confirm dialog
     * @param optionType the option type for the confirm dialog, as per {@link JOptionPane}
     * @param message the message for the confirm dialog
     * @param messageTitle the title for the confirm dialog
     * @param silentOptions If the option selected matches an option in this array, it's remembered
     * @return the option selected
     */
    public static int getConfirmOption(String key, Window messageParent, int optionType, String message,
            String messageTitle, int... silentOptions) {
        // A remembered answer is returned without showing anything, so the caller cannot tell it
        // from a fresh choice.
        if (CONFIRMATION_MAP.containsKey(key)) {
            return CONFIRMATION_MAP.get(key);
        }
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
        panel.add(new JLabel(message));
        JCheckBox prefCheck = new JCheckBox(DONT_ASK_AGAIN);
        panel.add(prefCheck);
        int opt = JOptionPane.showConfirmDialog(messageParent,
                panel,
                messageTitle,
                optionType,
                JOptionPane.QUESTION_MESSAGE,
                null);
        // The answer is remembered only when the box is ticked and, if silentOptions is given, the
        // chosen option is one of them; a null silentOptions remembers any option, while an empty
        // array remembers none.
        boolean putPreference = false;
        if (!prefCheck.isSelected()) {
            putPreference = false;
        } else if (silentOptions != null) {
            putPreference = false;
            for (int i = 0; i < silentOptions.length; i++) {
                if (silentOptions[i] == opt) {
                    putPreference = true;
                    break;
                }

            }
        } else {
            putPreference = true;
        }
        if (putPreference) {
            // Closing the dialog gives CLOSED_OPTION, which is also stored when silentOptions is
            // null, and that key is then suppressed until restart.
            CONFIRMATION_MAP.put(key, opt);
        }
        return opt;
    }

    /**
     * Creates a confirm dialog that offers options Yes and No.
     *
     * @param key the identifying key, as in the <code>getConfirmOption</code> method
     * @param messageParent the parent <code>Window</code>
     * @param message the dialog message
     * @param messageTitle the dialog title
     * @param silentOptions options which, if selected, are remembered to prevent re-display
     * @return the option selected
     * @see JOptionPane#YES_OPTION
     * @see JOptionPane#NO_OPTION
     */
    public static int getConfirmOption(String key, Window messageParent, String message, String messageTitle,
            int... silentOptions) {
        return getConfirmOption(key, messageParent, JOptionPane.YES_NO_OPTION, message, messageTitle, silentOptions);
    }

    /**
     * Creates a confirm dialog that offers options Yes and No, and which remembers
     * all selected options.
     *
     * @param key the identifying key, as in the <code>getConfirmOption</code> method
     * @param messageParent the parent <code>Window</code>
     * @param message the dialog message
     * @param messageTitle the dialog title
     * @return the option selected
     * @see JOptionPane#YES_OPTION
     * @see JOptionPane#NO_OPTION
     */
    public static int getConfirmOption(String key, Window messageParent, String message, String messageTitle) {
        // Passing null rather than no varargs makes silentOptions null, so every answer, including
        // closing the dialog, is remembered.
        return getConfirmOption(key, messageParent, JOptionPane.YES_NO_OPTION, message, messageTitle, null);
    }

}
