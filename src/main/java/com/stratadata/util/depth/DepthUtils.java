package com.stratadata.util.depth;

import com.stratadata.model3.well.SectionType;

/**
 * Depth conversions between metres (as stored) and display units, and parsing of depth text.
 * The section type (well or outcrop, char code 'W'/'O') is accepted where callers pass it; the
 * unit factor is the same for both, so it does not change the value.
 */
public class DepthUtils {

    private DepthUtils() {
    }

    // ---- to metres ----

    public static double convToM(double depth, DepthUnits units) {
        // Example: 1000 ft × 0.3048 = 304.8 m.
        return depth * units.metresPerUnit();
    }

    public static float convToM(float depth, DepthUnits units) {
        // Computed in double, then narrowed to float.
        return (float) convToM((double) depth, units);
    }

    public static float convToM(float depth, char units) {
        return (float) convToM((double) depth, units);
    }

    public static Double convToM(Double depth, DepthUnits units) {
        return depth == null ? null : convToM(depth.doubleValue(), units);
    }

    public static double convToM(double depth, char units) {
        return convToM(depth, DepthUnits.getUnits(units));
    }

    public static Double convToM(Double depth, char units) {
        return depth == null ? null : convToM(depth.doubleValue(), units);
    }

    /**
     * The section type does not change the factor, so it is ignored.
     */
    public static double convToM(double depth, DepthUnits units, SectionType type) {
        return convToM(depth, units);
    }

    public static double convToM(double depth, char units, char type) {
        return convToM(depth, units);
    }

    // ---- from metres ----

    public static double convFromM(double depth, DepthUnits units) {
        // Example: 304.8 m / 0.3048 = 1000 ft.
        return depth / units.metresPerUnit();
    }

    public static Double convFromM(Double depth, DepthUnits units) {
        return depth == null ? null : convFromM(depth.doubleValue(), units);
    }

    public static double convFromM(double depth, char units) {
        return convFromM(depth, DepthUnits.getUnits(units));
    }

    public static Double convFromM(Double depth, char units) {
        return depth == null ? null : convFromM(depth.doubleValue(), units);
    }

    public static double convFromM(double depth, DepthUnits units, SectionType type) {
        return convFromM(depth, units);
    }

    public static double convFromM(double depth, char units, char type) {
        return convFromM(depth, units);
    }

    // ---- parsing ----

    /**
     * Reads a depth, e.g. "1200", "1,200.5", "1200ft", "365.8 m", and converts it to metres. A units
     * suffix in the text (m, metres, meters, f, ft, feet, ') overrides the given units.
     *
     * @param text depth text
     * @param units units of the text when it carries none
     * @return the depth in metres
     * @throws DepthParseException when the text holds no number
     */
    public static double parseDepthString(String text, DepthUnits units) throws DepthParseException {
        if (text == null) {
            throw new DepthParseException("No depth given");
        }
        // Commas are dropped as thousands separators, e.g. "1,200.5" reads as 1200.5. A comma used
        // as a decimal mark is dropped too: "1,5" reads as 15.
        String s = text.trim().replace(",", "");
        int end = s.length();
        // Trailing letters and apostrophes form the units suffix, e.g. "365.8 m" splits into
        // "365.8" and "m". Letters elsewhere stay in the number.
        while (end > 0 && (Character.isLetter(s.charAt(end - 1)) || s.charAt(end - 1) == '\'')) {
            end--;
        }
        String suffix = s.substring(end).trim();
        String number = s.substring(0, end).trim();
        if (!suffix.isEmpty()) {
            // An unrecognised suffix, e.g. "12km", throws DepthParseException from
            // parseDepthUnitsFromString.
            units = parseDepthUnitsFromString(suffix);
        }
        try {
            // An empty number part, as in "", "ft" or "m", fails here and becomes a
            // DepthParseException.
            return convToM(Double.parseDouble(number), units);
        } catch (NumberFormatException ex) {
            throw new DepthParseException("Invalid depth: " + text, ex);
        }
    }

    /**
     * As {@link #parseDepthString(String, DepthUnits)}, for a units code ('F' or 'M').
     *
     * @throws NumberFormatException when the text holds no number
     */
    public static double parseDepthString(String text, char units) {
        // Rethrows as an unchecked NumberFormatException, keeping the cause, so callers using a
        // char code can treat it like Double.parseDouble.
        try {
            return parseDepthString(text, DepthUnits.getUnits(units));
        } catch (DepthParseException ex) {
            NumberFormatException nfe = new NumberFormatException(ex.getMessage());
            nfe.initCause(ex);
            throw nfe;
        }
    }

    /**
     * Reads a units name: "m", "metre(s)", "meter(s)", "M" are metres; "f", "ft", "feet", "foot", "'"
     * are feet (any case).
     *
     * @throws DepthParseException for any other text
     */
    public static DepthUnits parseDepthUnitsFromString(String text) throws DepthParseException {
        // Null becomes empty text, which falls to the default case and throws.
        String s = text == null ? "" : text.trim().toLowerCase();
        switch (s) {
            case "m":
            case "metre":
            case "metres":
            case "meter":
            case "meters":
                return DepthUnits.M;
            case "f":
            case "ft":
            case "feet":
            case "foot":
            case "'":
                return DepthUnits.F;
            default:
                throw new DepthParseException("Unknown depth units: " + text);
        }
    }

    /**
     * @return the depth (in metres) in the given units, with the given number of decimals
     */
    public static String depthString(double depthM, DepthUnits units, int decimals, SectionType type) {
        return depthString(depthM, units, decimals, type, false);
    }

    /**
     * @param withUnits whether the units abbreviation follows the number, e.g. "1200.00 ft"
     * @return the depth (in metres) in the given units, with the given number of decimals
     */
    public static String depthString(double depthM, DepthUnits units, int decimals, SectionType type,
            boolean withUnits) {
        // Converts before formatting, so the decimals count in display units: 304.8 m in feet with
        // 2 decimals is 1000 ft to 2 places.
        String s = util.SB.floatString(convFromM(depthM, units, type), decimals);
        return withUnits ? s + " " + units.getAbr() : s;
    }

    public static String depthString(double depthM, char units, int decimals, SectionType type) {
        return depthString(depthM, DepthUnits.getUnits(units), decimals, type);
    }

    public static String depthString(double depthM, char units, int decimals, SectionType type,
            boolean withUnits) {
        return depthString(depthM, DepthUnits.getUnits(units), decimals, type, withUnits);
    }
}
