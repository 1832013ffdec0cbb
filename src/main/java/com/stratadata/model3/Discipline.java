package com.stratadata.model3;

/**
 * The four palaeontological disciplines, each stored in the database by one character.
 */
public enum Discipline {
    MICRO('M', "Micro", "Micropalaeontology", "Micropalaeontological"),
    NANNO('N', "Nanno", "Nannopalaeontology", "Nannopalaeontological"),
    PALY('P', "Paly", "Palynology", "Palynological"),
    /**
     * Each character must differ from the others, since getDisc returns the first match; MACRO is
     * stored as 'A' because 'M' already belongs to MICRO.
     */
    MACRO('A', "Macro", "Macropalaeontology", "Macropalaeontological");

    private final char disc;
    private final String abr;
    private final String noun;
    private final String adj;

    Discipline(char disc, String abr, String noun, String adj) {
        this.disc = disc;
        this.abr = abr;
        this.noun = noun;
        this.adj = adj;
    }

    /** @return the character stored in the database */
    public char getChar() {
        return disc;
    }

    /** @return the character of a discipline, or '\0' for none */
    public static char getChar(Discipline discipline) {
        return discipline == null ? '\0' : discipline.disc;
    }

    /**
     * @param capitalised true for "Micro", false for "micro"
     */
    public String getAbr(boolean capitalised) {
        return capitalised ? abr : abr.toLowerCase();
    }

    public String getNoun() {
        return noun;
    }

    public String getAdj() {
        return adj;
    }

    /** @return the discipline of a stored character, or null */
    public static Discipline getDisc(char c) {
        for (Discipline d : values()) {
            // The input is upper-cased, so the stored characters must stay upper case; 'm' finds
            // MICRO.
            if (d.disc == Character.toUpperCase(c)) {
                return d;
            }
        }
        return null;
    }

    /**
     * @param s the stored character (or the constant name) as text
     * @return the discipline, or null for null, "null" or an unknown value
     */
    public static Discipline getDisc(String s) {
        if (s == null || s.isEmpty()) {
            return null;
        }
        // A single character is always read as a stored character: "a" finds MACRO.
        if (s.length() == 1) {
            return getDisc(s.charAt(0));
        }
        for (Discipline d : values()) {
            // Longer text matches the constant name or the abbreviation in any case, e.g. "nanno"
            // or "PALY".
            if (d.name().equalsIgnoreCase(s) || d.abr.equalsIgnoreCase(s)) {
                return d;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return noun;
    }
}
