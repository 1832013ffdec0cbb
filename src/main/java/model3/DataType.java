/*
 * Enumerates the data types of a well, each with a numeric code, display name, discipline letter,
 * interpretation flag and interval type. Each code equals its constant's ordinal, 0 to 27 in
 * declaration order. get and names rely on this by indexing values() with a code or filling an
 * array by code.
 */
package model3;

import util.SBException;

/**
 * The data types of a well, numbered as the organiser columns and the audit use them.
 * Interpretation data types belong to an interpretation version.
 */
public enum DataType {
    /**
     * '\0' marks a type with no discipline letter. The analyses and comments of one discipline
     * share a letter and differ in the interpretation flag.
     */
    WELLHEADER(0, "Well header", '\0', false, 0),
    SAMPLES(1, "Samples", '\0', false, 0),
    MICRO_ANALYSES(2, "Micro analyses", 'M', false, 0),
    MICRO_BIOCOMS(3, "Micro comments", 'M', true, 0),
    NANNO_ANALYSES(4, "Nanno analyses", 'N', false, 0),
    NANNO_BIOCOMS(5, "Nanno comments", 'N', true, 0),
    PALY_ANALYSES(6, "Paly analyses", 'P', false, 0),
    PALY_BIOCOMS(7, "Paly comments", 'P', true, 0),
    MACRO_ANALYSES(8, "Macro analyses", 'A', false, 0),
    MACRO_BIOCOMS(9, "Macro comments", 'A', true, 0),
    /**
     * Only interpretation types have a nonzero interval type, and among them FAULTS has 0.
     */
    CHRONOSTRAT(10, "Chronostratigraphy", '\0', true, 3),
    LITHOSTRAT(11, "Lithostratigraphy", '\0', true, 2),
    BIOZONES(12, "Biozones", '\0', true, 4),
    SEQSTRAT(13, "Sequence stratigraphy", '\0', true, 10),
    SQPICKS(14, "Sequence picks", '\0', true, 21),
    PALAEOENV(15, "Palaeoenvironments", '\0', true, 5),
    WELLEVENTS(16, "Well events", '\0', true, 20),
    LOC(17, "LOC", '\0', true, 23),
    INTCOM(18, "Interval comments", '\0', true, 22),
    CORES(19, "Cored intervals", '\0', false, 0),
    CASING(20, "Casing points", '\0', false, 0),
    INTLITH(21, "Interval lithology", '\0', false, 0),
    SAMPLE_LITHOLOGY(22, "Sample lithology", '\0', false, 0),
    CURVES(23, "Wireline logs", '\0', false, 0),
    MARKERS(24, "Seismic markers", '\0', false, 0),
    FAULTS(25, "Faults", '\0', true, 0),
    DOCUMENTS(26, "Documents", '\0', false, 0),
    TVD(27, "TVD", '\0', false, 0);

    private final int code;
    private final String name;
    private final char discID;
    private final boolean interp;
    private final int igdType;

    DataType(int code, String name, char discID, boolean interp, int igdType) {
        this.code = code;
        this.name = name;
        this.discID = discID;
        this.interp = interp;
        this.igdType = igdType;
    }

    public int getCode() {
        return code;
    }

    public char getDiscID() {
        return discID;
    }

    public boolean isInterp() {
        return interp;
    }

    public int getIGDType() {
        return igdType;
    }

    @Override
    public String toString() {
        return name;
    }

    /** @return the data type of a code, or null */
    public static DataType get(int code) {
        // A code outside 0 to values().length - 1, such as -1 or 28, gives null.
        return code >= 0 && code < values().length ? values()[code] : null;
    }

    /** @return the interval (IGD) type of a data type code, 0 if it has none */
    public static int getIGDType(int code) {
        // An unknown code gives 0, the same answer as a known type with no interval type.
        DataType dt = get(code);
        return dt == null ? 0 : dt.igdType;
    }

    /** @return the interval (IGD) type of a data type, 0 for none or null */
    public static int getIGDType(DataType dataType) {
        return dataType == null ? 0 : dataType.igdType;
    }

    /**
     * The same lookup as get, but an unknown code raises SBException instead of returning null.
     */
    static DataType getChecked(int code) throws SBException {
        DataType dt = get(code);
        if (dt == null) {
            throw new SBException("Unknown data type: " + code);
        }
        return dt;
    }

    static String[] names() {
        // Every code is distinct and lies within the array, so each slot is filled exactly once.
        String[] names = new String[values().length];
        for (DataType dt : values()) {
            names[dt.code] = dt.name;
        }
        return names;
    }
}
