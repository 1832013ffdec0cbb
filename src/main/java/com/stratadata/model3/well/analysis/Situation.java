package com.stratadata.model3.well.analysis;

/**
 * Where an occurrence's specimens come from: in situ, transported, reworked, caved or
 * contamination. Stored in TAXONOCC.SITUATION by its code letter (I, T, R, C, N).
 */
public enum Situation {
    /**
     * The empty abbreviation means in-situ occurrences carry no tag.
     */
    INSITU('I', "", "In situ"),
    TR('T', "Tr", "Transported"),
    RW('R', "Rw", "Reworked"),
    CV('C', "Cv", "Caved"),
    CN('N', "Cn", "Contamination");

    private final char code;
    private final String abr;
    private final String descr;

    Situation(char code, String abr, String descr) {
        this.code = code;
        this.abr = abr;
        this.descr = descr;
    }

    /** The letter stored for the situation. */
    public char getCode() {
        return code;
    }

    /** The situation stored as code; in situ for an unknown code. */
    public static Situation fromCode(char code) {
        for (Situation s : values()) {
            if (s.code == Character.toUpperCase(code)) {
                return s;
            }
        }
        return INSITU;
    }

    public String getAbr() {
        return abr;
    }

    public String getDescr() {
        return descr;
    }

    @Override
    public String toString() {
        return descr;
    }
}
