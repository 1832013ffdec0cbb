package rensaza.uiutil;

import java.math.BigDecimal;
import java.math.RoundingMode;

import javax.swing.JTextField;

/**
 * A text field for a decimal number: only digits, one decimal point (and a minus sign when
 * allowed) can be typed, with at most the given number of decimals, up to a maximum value.
 * <p>
 * The value may be shown in other units than it is held in: the shown number is the value
 * times the display units multiplier (e.g. feet for a depth held in metres).
 */
public class DecimalTextField extends JTextField {

    /**
     * The defaults allow no negative sign, no practical maximum and 2 decimals, matching the
     * precision field below.
     */
    private final TextFieldUtils.DecimalDocument document = new TextFieldUtils.DecimalDocument(false, Double.MAX_VALUE, 2);
    private int precision = 2;
    private double displayUnitsMultiplier = 1.0;

    public DecimalTextField() {
        super();
        setDocument(document);
    }

    /**
     * @param allowNegative whether a negative number can be typed
     * @param maxValue the largest value (in the held units)
     * @param precision the number of decimals
     */
    public void init(boolean allowNegative, double maxValue, int precision) {
        // The precision is kept for setDoubleValue(Double) as well as being passed to the
        // document.
        this.precision = precision;
        document.set(allowNegative, maxValue, precision);
    }

    /**
     * @param multiplier shown number = held value times this
     */
    public void setDisplayUnitsMultipler(double multiplier) {
        this.displayUnitsMultiplier = multiplier;
        document.setDisplayMultiplier(multiplier);
    }

    /**
     * @return the held value (the shown number divided by the multiplier), or null when empty
     */
    public Double getDoubleValue() {
        String text = getText().trim();
        // A sign or point typed on its own is treated as empty rather than failing to parse.
        if (text.isEmpty() || text.equals("-") || text.equals(".") || text.equals("-.")) {
            return null;
        }
        // Example: with a multiplier of 2, a shown value of 10.5 gives 5.25.
        return Double.parseDouble(text) / displayUnitsMultiplier;
    }

    public void setDoubleValue(Double value) {
        setDoubleValue(value, precision);
    }

    /**
     * Shows the value, in display units, rounded to the number of decimals.
     */
    public void setDoubleValue(Double value, int precision) {
        if (value == null) {
            setText("");
            return;
        }
        // valueOf goes through the double's decimal string, so 1.005 rounds up to 1.01. Example:
        // 100 m times 3.28084 is 328.084, shown as 328.08. Trailing zeros are then stripped, so
        // 5.00 shows as "5".
        BigDecimal shown = BigDecimal.valueOf(value * displayUnitsMultiplier).setScale(precision, RoundingMode.HALF_UP);
        // a value set by the program is shown even with more decimals than can be typed
        document.setChecking(false);
        try {
            setText(shown.stripTrailingZeros().toPlainString());
        } finally {
            document.setChecking(true);
        }
    }
}
