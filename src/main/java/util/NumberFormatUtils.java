package util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Number formats for reading and writing delimited files.
 */
public class NumberFormatUtils {

    private NumberFormatUtils() {
    }

    /** @return a format without grouping that uses the given decimal separator */
    public static NumberFormat buildNumberFormatWithSeparator(char decimalSeparator) {
        // Locale.ROOT keeps every symbol but the chosen decimal separator fixed, whatever the
        // user's locale.
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.ROOT);
        symbols.setDecimalSeparator(decimalSeparator);
        // Up to ten decimals with trailing zeros dropped: 2.50 writes as "2.5" and 3.0 as "3".
        DecimalFormat f = new DecimalFormat("0.##########", symbols);
        f.setGroupingUsed(false);
        return f;
    }
}
