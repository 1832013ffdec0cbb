package util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Lenient number parsing (null for blank or bad text) and rounding.
 */
public class NumberUtils {

    private NumberUtils() {
    }

    /** @return the number in the text, or null when the text is null, blank or not a number */
    public static Double tryParseDouble(String s) {
        if (s == null || s.trim().isEmpty()) {
            return null;
        }
        try {
            // Double.valueOf also accepts forms such as "1e3", "NaN" and "Infinity". Trimming
            // first lets padded cells parse.
            return Double.valueOf(s.trim());
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    /** @return as {@link #tryParseDouble(String)}, as a Float */
    public static Float tryParseFloat(String s) {
        Double d = tryParseDouble(s);
        // Parsed as a double and then narrowed, so values beyond float range become infinity.
        return d == null ? null : d.floatValue();
    }

    /** @return the whole number in the text, or null when there is none */
    public static Integer tryParseInteger(String s) {
        if (s == null || s.trim().isEmpty()) {
            return null;
        }
        try {
            return Integer.valueOf(s.trim());
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    /** @return the value rounded half-up to the given decimals; null for null */
    public static Double roundValue(Double value, int decimals) {
        // NaN and the infinities have no BigDecimal form, so they pass through unchanged.
        if (value == null || value.isNaN() || value.isInfinite()) {
            return value;
        }
        // Rounding the shortest decimal text rather than the binary value makes 2.675 round to
        // 2.68, as written.
        return new BigDecimal(Double.toString(value)).setScale(decimals, RoundingMode.HALF_UP).doubleValue();
    }

    /** @return the value rounded half-up to the given decimals; null for null */
    public static Float roundValue(Float value, int decimals) {
        if (value == null || value.isNaN() || value.isInfinite()) {
            return value;
        }
        return new BigDecimal(Float.toString(value)).setScale(decimals, RoundingMode.HALF_UP).floatValue();
    }
}
