/*
 * Checks that a text component or combo box holds a number in an inclusive range. When focus
 * leaves a field holding anything else, it beeps and writes the default value into the field in
 * place of the text. Focus is never held back.
 */
package util;

import java.awt.Toolkit;
import javax.swing.InputVerifier;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

/**
 * Verifies that a text field (or editable combo box) holds a number within bounds. On leaving
 * the field with anything else the field gets the default value back, with a beep.
 */
public class SbugsInputVerifier extends InputVerifier {

    private final float min;
    private final float max;
    private final int defaultValue;

    public SbugsInputVerifier(float min, float max, int defaultValue) {
        this.min = min;
        this.max = max;
        this.defaultValue = defaultValue;
    }

    /**
     * An editable combo box is read from its editor, so text typed but not yet committed counts. A
     * non-editable combo gives its selected item, and any other component gives "", which never
     * parses.
     */
    private static String getText(JComponent c) {
        if (c instanceof JTextComponent) {
            return ((JTextComponent) c).getText();
        }
        if (c instanceof JComboBox) {
            Object item = ((JComboBox<?>) c).isEditable()
                    ? ((JComboBox<?>) c).getEditor().getItem() : ((JComboBox<?>) c).getSelectedItem();
            return item == null ? "" : item.toString();
        }
        return "";
    }

    private void setText(JComponent c, String text) {
        if (c instanceof JTextComponent) {
            ((JTextComponent) c).setText(text);
        } else if (c instanceof JComboBox) {
            ((JComboBox<?>) c).getEditor().setItem(text);
        }
    }

    @Override
    public boolean verify(JComponent input) {
        try {
            // Blank or non-numeric text throws and counts as invalid; with min 0 and max 10, " 10
            // " passes and "10.5" fails.
            float v = Float.parseFloat(getText(input).trim());
            return v >= min && v <= max;
        } catch (NumberFormatException ex) {
            return false;
        }
    }

    @Override
    public boolean shouldYieldFocus(JComponent source, JComponent target) {
        // Returns true even after a failure, so the user can always move on, leaving the default
        // in the field.
        if (!verify(source)) {
            Toolkit.getDefaultToolkit().beep();
            setText(source, Integer.toString(defaultValue));
        }
        return true;
    }
}
