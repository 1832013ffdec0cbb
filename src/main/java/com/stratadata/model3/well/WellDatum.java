/*
 * Lists the three depth reference levels, each with a one-letter code, a display text and a
 * separate integer code used by deviation surveys.
 */
package com.stratadata.model3.well;

/**
 * The level a well's depths are measured from.
 */
public enum WellDatum {
    ROTARY_TABLE('R', "Rotary table", 0),
    SEA_LEVEL('L', "Sea level", 1),
    SEA_BED('B', "Sea bed", 2);

    private final char code;
    private final String descr;
    private final int dbInt;

    WellDatum(char code, String descr, int dbInt) {
        this.code = code;
        this.descr = descr;
        this.dbInt = dbInt;
    }

    /** The datum as the integer code stored with deviation surveys (TVDHDR.datum). */
    public int getDbInt() {
        return dbInt;
    }

    public char getCode() {
        return code;
    }

    public String getDescr() {
        return descr;
    }

    /**
     * Only the first character is matched. Null, empty or unmatched codes give ROTARY_TABLE, so
     * "Lx" reads as SEA_LEVEL and "X" as ROTARY_TABLE.
     */
    public static WellDatum fromCode(String code) {
        if (code != null && !code.isEmpty()) {
            for (WellDatum d : values()) {
                if (d.code == code.charAt(0)) {
                    return d;
                }
            }
        }
        return ROTARY_TABLE;
    }

    @Override
    public String toString() {
        return descr;
    }
}
