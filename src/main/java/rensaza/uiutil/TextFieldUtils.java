/*
 * Builds Swing text fields and documents that check what is typed or pasted into them.
 * DecimalDocument and the byte-limited document beep and drop a refused insertion whole rather
 * than trimming it. Each builder makes a new document, and the update methods swap the document of
 * an existing field, so listeners added with addChangeListener must be added after that swap.
 * DecimalDocument splices each insertion into the current text and checks the result as a whole,
 * letting partial numbers such as a lone minus sign through so typing can go on.
 */
package rensaza.uiutil;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JFormattedTextField;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DateFormatter;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

/**
 * Text fields and documents that only take what their database column holds: text up to a
 * length, whole numbers, decimal numbers, dates.
 */
public class TextFieldUtils {

    /** The program's date format in date fields */
    public static final String SB_DATE_FORMAT = "dd-MMM-yy";

    private TextFieldUtils() {
    }

    /**
     * A document taking a decimal number: digits, one decimal point, a leading minus sign when
     * allowed, at most precision decimals, and no more than maxValue (after dividing by the
     * display multiplier).
     */
    public static class DecimalDocument extends PlainDocument {

        private boolean allowNegative;
        private double maxValue;
        private int precision;
        /**
         * The typed number is divided by this before the maxValue check; 1.0 leaves it unchanged.
         */
        private double displayMultiplier = 1.0;
        /**
         * While false, insertString accepts any text without calling isAcceptable.
         */
        private boolean checking = true;

        public DecimalDocument(boolean allowNegative, double maxValue, int precision) {
            set(allowNegative, maxValue, precision);
        }

        /**
         * Changes only the limits; text already in the document is not rechecked against them.
         */
        final void set(boolean allowNegative, double maxValue, int precision) {
            this.allowNegative = allowNegative;
            this.maxValue = maxValue;
            this.precision = precision;
        }

        void setDisplayMultiplier(double displayMultiplier) {
            this.displayMultiplier = displayMultiplier;
        }

        void setChecking(boolean checking) {
            this.checking = checking;
        }

        /**
         * @return whether the whole text is a number this document accepts (or the start of one)
         */
        public boolean isAcceptable(String text) {
            if (text.isEmpty()) {
                return true;
            }
            // The pattern is a run of digits, an optional point and another run of digits, so
            // partial entries like "12." or ".5" pass while a second point or a letter fails.
            if (!text.matches(allowNegative ? "-?\\d*\\.?\\d*" : "\\d*\\.?\\d*")) {
                return false;
            }
            int point = text.indexOf('.');
            // Decimals are counted after the point: with precision 2, "12.345" has its point at 2
            // and 6 - 2 - 1 = 3 decimals, so it is refused.
            if (point >= 0 && text.length() - point - 1 > precision) {
                return false;
            }
            // These pass the pattern, but Double.parseDouble would throw on them, so they are
            // accepted before parsing.
            if (text.equals("-") || text.equals(".") || text.equals("-.")) {
                return true;
            }
            // With maxValue 100 and displayMultiplier 100, "5000" becomes 50 and is accepted,
            // while "20000" becomes 200 and is refused. Math.abs drops the sign, so the limit
            // holds for negative numbers too.
            return Math.abs(Double.parseDouble(text) / displayMultiplier) <= maxValue;
        }

        @Override
        public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException {
            if (str == null) {
                return;
            }
            if (checking) {
                // The candidate is the current text with str spliced in at offset, e.g. "1.5" with
                // "-" at 0 gives "-1.5"; a pasted string is judged as a whole.
                String current = getText(0, getLength());
                if (!isAcceptable(current.substring(0, offset) + str + current.substring(offset))) {
                    java.awt.Toolkit.getDefaultToolkit().beep();
                    return;
                }
            }
            super.insertString(offset, str, attr);
        }
    }

    /**
     * A document taking at most maxBytes bytes of UTF-8.
     */
    private static class ByteLimitedUTF8Document extends PlainDocument {

        private final int maxBytes;

        ByteLimitedUTF8Document(int maxBytes) {
            this.maxBytes = maxBytes;
        }

        @Override
        public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException {
            if (str == null) {
                return;
            }
            // Counts the whole text after insertion, so offset does not affect the total. With
            // maxBytes 10 and 9 bytes already present, a 2-byte character such as "é" is refused.
            int bytes = getText(0, getLength()).getBytes(StandardCharsets.UTF_8).length
                    + str.getBytes(StandardCharsets.UTF_8).length;
            if (bytes > maxBytes) {
                java.awt.Toolkit.getDefaultToolkit().beep();
                return;
            }
            super.insertString(offset, str, attr);
        }
    }

    public static JTextField buildLimitedLengthTextField(int maxLength) {
        JTextField field = new JTextField();
        field.setDocument(new LimitedLengthDocument(maxLength));
        return field;
    }

    public static JTextArea buildLimitedLengthTextArea(int maxLength) {
        JTextArea area = new JTextArea();
        area.setDocument(new LimitedLengthDocument(maxLength));
        return area;
    }

    /**
     * A text area for a column whose size counts bytes (UTF-8), not characters.
     */
    public static JTextArea buildByteLimitedUTF8TextArea(int maxBytes) {
        JTextArea area = new JTextArea();
        area.setDocument(new ByteLimitedUTF8Document(maxBytes));
        return area;
    }

    /**
     * Returns a new document on each call, so fields built from it never share text.
     */
    public static Document buildIntegerDocument(boolean allowNegative, long maxValue) {
        IntegerNumberOnlyDocument document = new IntegerNumberOnlyDocument();
        document.setAllowNegative(allowNegative);
        document.setMaxValue(maxValue);
        return document;
    }

    public static JTextField buildIntegerOnlyTextField(boolean allowNegative, long maxValue) {
        JTextField field = new JTextField();
        updateTextFieldToIntegerOnly(field, allowNegative, maxValue);
        return field;
    }

    /**
     * The field's current text and its document listeners stay with the old document.
     */
    public static void updateTextFieldToIntegerOnly(JTextField field, boolean allowNegative, long maxValue) {
        field.setDocument(buildIntegerDocument(allowNegative, maxValue));
    }

    public static Document buildDecimalDocument(boolean allowNegative, double maxValue, int precision) {
        return new DecimalDocument(allowNegative, maxValue, precision);
    }

    /**
     * @param maxValue the largest value, or null for no limit
     */
    public static JTextField buildDecimalOnlyTextField(boolean allowNegative, Double maxValue, int precision) {
        // A null limit becomes Double.MAX_VALUE, which no finite entry exceeds after Math.abs.
        DecimalTextField field = new DecimalTextField();
        field.init(allowNegative, maxValue == null ? Double.MAX_VALUE : maxValue, precision);
        return field;
    }

    public static void updateTextFieldToDecimalOnly(JTextField field, boolean allowNegative, double maxValue, int precision) {
        // A DecimalTextField is reconfigured through its own init. Any other field is given a new
        // DecimalDocument, which replaces its document, so its current text is lost.
        if (field instanceof DecimalTextField) {
            ((DecimalTextField) field).init(allowNegative, maxValue, precision);
        } else {
            field.setDocument(buildDecimalDocument(allowNegative, maxValue, precision));
        }
    }

    /**
     * Makes the field read and show dates in the program's format.
     *
     * @param value the date shown, or null
     */
    public static void initSBDateFormatter(JFormattedTextField field, Date value) {
        // The formatter factory is set before the value so that the value is shown through the
        // dd-MMM-yy formatter.
        field.setFormatterFactory(new DefaultFormatterFactory(new DateFormatter(new SimpleDateFormat(SB_DATE_FORMAT))));
        field.setValue(value);
    }

    /**
     * Tells the listener of every change of the text.
     */
    public static void addChangeListener(final JTextComponent component, final ChangeListener listener) {
        // The listener is tied to the document present now, so a later setDocument, as done by the
        // update methods above, leaves it on the old document. Each insert, remove or attribute
        // change gives one call, so a setText that replaces text can give two.
        component.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                listener.stateChanged(new ChangeEvent(component));
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                listener.stateChanged(new ChangeEvent(component));
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                listener.stateChanged(new ChangeEvent(component));
            }
        });
    }
}
