/*
 * Text document that accepts an insertion only when the whole resulting text parses as a long that
 * meets the sign and maximum rules. A rejected insertion changes nothing and notifies the optional
 * listener.
 */
package rensaza.uiutil;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class IntegerNumberOnlyDocument extends PlainDocument {

    private IDocumentInsertErrorListener listener = null;

    private boolean allowNegative = true;
    private Long maxValue = Long.MAX_VALUE;
    /**
     * These are the characters allowed in inserted text. The minus sign is allowed even when
     * negatives are off, because the parse and sign checks below reject it where it doesn't fit.
     */
    private String allowedValues = "0123456789-";

    public IntegerNumberOnlyDocument() {
        super();
    }

    /**
     * Creates an integer number only document that reports insertion failures
     * to the given listener.
     *
     * @param listener
     */
    public IntegerNumberOnlyDocument(IDocumentInsertErrorListener listener) {
        super();

        this.listener = listener;
    }

    @Override
    public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException {

        if (str == null) {
            return;
        }

        //Check for bad characters
        for (int i = 0; i < str.length(); i++) {
            if (allowedValues.indexOf(str.charAt(i)) < 0) {
                notifyOfInsertError();
                return;
            }
        }

        //Now check we have a fragment that we can turn into a long
        String text = getText(0, offset) + str + getText(offset, getLength() - offset);
        if (getAllowNegative()) {
            // A lone minus sign can't be parsed, but it must be accepted so that the user can go
            // on to type a negative number.
            if ("-".equals(text)) {
                super.insertString(offset, str, attr);
                return;
            }
        }

        boolean success = true;
        Long newValue = null;
        try {
            newValue = Long.parseLong(text);
        } catch (NumberFormatException ex) {
            success = false;
        }

        if (!success) {
            notifyOfInsertError();
            return;
        }

        if (!getAllowNegative()) {
            if (newValue < 0) {
                notifyOfInsertError();
                return;
            }
        }

        // For example, with a maximum of 100, typing "5" after "12" gives 125, which is refused.
        if (newValue > getMaxValue()) {
            notifyOfInsertError();
            return;
        }

        super.insertString(offset, str, attr);
    }

    private void notifyOfInsertError() {
        if (listener != null) {
            listener.notifyOfInsertError();
        }
    }

    public boolean getAllowNegative() {
        return allowNegative;
    }

    public void setAllowNegative(boolean allowNegative) {
        this.allowNegative = allowNegative;
    }

    public Long getMaxValue() {
        return maxValue;
    }

    /**
     * Set the maximum allowable value.
     *
     * @param maxValue
     */
    public void setMaxValue(long maxValue) {
        this.maxValue = maxValue;
    }

}
