package com.stratadata.model3.well.sample;

import com.stratadata.util.depth.DepthUnits;
import model3.Sample;
import model3.WellInterp;

/**
 * Builds the text naming a sample: its depth or depth range in the given units, optionally
 * followed by the units, the sample type, the label and the interpretation's stratigraphy at
 * the sample.
 */
public final class SampleStringFactory {

    private SampleStringFactory() {
    }

    /**
     * @param separator text between the parts, a space when null
     */
    public static String toString(Sample sample, DepthUnits units, boolean showUnits, boolean showType, boolean showLabel,
            boolean showStratigraphy, WellInterp interp, String separator) {
        return toString(sample, units, showUnits, showType, showLabel, showStratigraphy, interp, separator, null, null);
    }

    /**
     * As above, with the sample's top and base depths replaced by the given ones (metres, e.g.
     * corrected depths) where these are not null.
     */
    public static String toString(Sample sample, DepthUnits units, boolean showUnits, boolean showType, boolean showLabel,
            Double top, Double base) {
        // No stratigraphy, and parts separated by a space.
        return toString(sample, units, showUnits, showType, showLabel, false, null, null, top, base);
    }

    private static String toString(Sample sample, DepthUnits units, boolean showUnits, boolean showType, boolean showLabel,
            boolean showStratigraphy, WellInterp interp, String separator, Double top, Double base) {
        // Null units mean metres.
        char u = units == null ? 'M' : units.getChar();
        String sep = separator == null ? " " : separator;
        StringBuilder sb = new StringBuilder();
        // A given top (metres) wins over the sample's own top and is converted to the display
        // units.
        if (top != null || sample.hasTopDepth()) {
            sb.append(number(top != null ? Sample.fromM(top, u) : sample.getTopDepth(u)));
        }
        if (base != null || sample.hasBaseDepth()) {
            // The dash only follows a top; a base alone prints without it.
            if (sb.length() > 0) {
                sb.append('-');
            }
            sb.append(number(base != null ? Sample.fromM(base, u) : sample.getBaseDepth(u)));
        }
        if (showUnits) {
            // Any unit char but 'F' prints "m".
            sb.append(u == 'F' ? "ft" : "m");
        }
        if (showType) {
            sb.append(sep).append(sample.getType().getAbr());
        }
        // An empty label adds nothing, not even the separator.
        if (showLabel && !sample.getLabel().isEmpty()) {
            sb.append(sep).append(sample.getLabel());
        }
        if (showStratigraphy && interp != null) {
            String strat = sample.getStratigraphy(interp, false);
            // Empty stratigraphy is left out the same way.
            if (!strat.isEmpty()) {
                sb.append(sep).append(strat);
            }
        }
        return sb.toString();
    }

    /** A depth with at most two decimals, without trailing zeros ("1200", "1200.5"). */
    static String number(double d) {
        // Locale.ROOT keeps the dot as decimal mark, which the trimming below relies on. 1200.50
        // gives "1200.5", 1200.00 gives "1200"; NaN and Infinity have no dot and stay as
        // formatted.
        String s = String.format(java.util.Locale.ROOT, "%.2f", d);
        return s.contains(".") ? s.replaceAll("0+$", "").replaceAll("\\.$", "") : s;
    }
}
