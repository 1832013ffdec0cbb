package util.gridwriter;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Options of CSV output: the column delimiter, the decimal separator and the number of
 * fractional digits that numbers are written with. Setters return the options.
 */
public class CSVExportOptions {

    /**
     * With these defaults 3.0 is written as "3", with up to ten fractional digits.
     */
    private char columnDelimiter = ',';
    private char decimalSeparator = '.';
    private int minFractionalDigits = 0;
    private int maxFractionalDigits = 10;

    public CSVExportOptions() {
    }

    public CSVExportOptions(char columnDelimiter, char decimalSeparator, int minFractionalDigits,
            int maxFractionalDigits) {
        this.columnDelimiter = columnDelimiter;
        this.decimalSeparator = decimalSeparator;
        this.minFractionalDigits = minFractionalDigits;
        this.maxFractionalDigits = maxFractionalDigits;
    }

    public CSVExportOptions setColumnDelimiter(char columnDelimiter) {
        this.columnDelimiter = columnDelimiter;
        return this;
    }

    public char getColumnDelimiter() {
        return columnDelimiter;
    }

    public CSVExportOptions setDecimalSeparator(char decimalSeparator) {
        this.decimalSeparator = decimalSeparator;
        return this;
    }

    public char getDecimalSeparator() {
        return decimalSeparator;
    }

    public CSVExportOptions setMinFractionalDigits(int digits) {
        this.minFractionalDigits = digits;
        return this;
    }

    public int getMinFractionalDigits() {
        return minFractionalDigits;
    }

    public CSVExportOptions setMaxFractionalDigits(int digits) {
        this.maxFractionalDigits = digits;
        return this;
    }

    public int getMaxFractionalDigits() {
        return maxFractionalDigits;
    }

    /**
     * @return the format numbers are written with: the decimal separator, no grouping, and the
     * fractional digits, e.g. min = max = 2 writes 3 as "3.00" and 12.345 as "12.35"
     */
    public NumberFormat buildNumberFormat() {
        // Root-locale symbols keep the minus sign and digits independent of the default locale.
        // Only the decimal separator is changed.
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.ROOT);
        symbols.setDecimalSeparator(decimalSeparator);
        // At least one integer digit, e.g. 0.5 is written as "0.5", not ".5".
        DecimalFormat f = new DecimalFormat("0", symbols);
        // No grouping separators, e.g. "1234567", so the number stays a single value when read
        // back.
        f.setGroupingUsed(false);
        f.setMinimumFractionDigits(minFractionalDigits);
        // Raising max to min keeps min when min > max, e.g. min 3 and max 1 write three digits.
        f.setMaximumFractionDigits(Math.max(minFractionalDigits, maxFractionalDigits));
        return f;
    }
}
