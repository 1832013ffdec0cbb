package com.stratadata.util.depth;

import java.util.Optional;

/**
 * Units in which depths are shown and entered. Depths are always stored in metres; the char code
 * ('F' or 'M') is what wells and preferences hold.
 */
public enum DepthUnits {
    /**
     * 0.3048 is the exact number of metres in an international foot.
     */
    F('F', "ft", "Feet", 0.3048),
    M('M', "m", "Metres", 1.0);

    private final char code;
    private final String abr;
    private final String fullName;
    /** metres per unit */
    private final double toMetres;

    DepthUnits(char code, String abr, String fullName, double toMetres) {
        this.code = code;
        this.abr = abr;
        this.fullName = fullName;
        this.toMetres = toMetres;
    }

    /** @return the units of a char code: 'F' (either case) is feet, any other code metres */
    public static DepthUnits getUnits(char code) {
        // Any code other than F, including unknown ones, means metres rather than an error.
        return Character.toUpperCase(code) == 'F' ? F : M;
    }

    /** @return as {@link #getUnits(char)}; null is metres */
    public static DepthUnits getUnits(Character code) {
        return code == null ? M : getUnits(code.charValue());
    }

    /**
     * Reads units that lead a string, e.g. "FTSWC" or "mCU": "FT", "F" or "M" (any case).
     *
     * @return the units, or empty when the string does not start with a units code
     */
    public static Optional<DepthUnits> getDepthUnitsFromString(String text) {
        return Optional.ofNullable(leadingUnits(text));
    }

    /** @return the string without the units code that leads it (unchanged when none does) */
    public static String stripDepthUnitsFromString(String text) {
        if (leadingUnits(text) == null) {
            return text;
        }
        String upper = text.toUpperCase();
        // Strips two characters for "FT" and one otherwise: "FTSWC" gives "SWC", "mCU" gives "CU".
        return text.substring(upper.startsWith("FT") ? 2 : 1);
    }

    private static DepthUnits leadingUnits(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        // Only the first character is looked at, so any text starting with F or M counts as having
        // units, e.g. "Marl" reads as metres.
        switch (Character.toUpperCase(text.charAt(0))) {
            case 'F':
                return F;
            case 'M':
                return M;
            default:
                return null;
        }
    }

    public char getChar() {
        return code;
    }

    public String getAbr() {
        return abr;
    }

    /** @return the units as written straight after a depth, e.g. "m" in "1200m" */
    public String getIndicatorStr() {
        return abr;
    }

    public String getFullName() {
        return fullName;
    }

    /** @return the length in metres of one unit */
    double metresPerUnit() {
        return toMetres;
    }
}
