package com.stratadata.model3.well;

/**
 * Kind of section: a drilled well (depths downwards) or an outcrop (heights upwards).
 */
public enum SectionType {
    /**
     * The char codes are what WellHeader stores in WELLS.sect_type.
     */
    WELL('W', "Well"),
    OUTCROP('O', "Outcrop");

    private final char type;
    private final String stringType;

    SectionType(char type, String stringType) {
        this.type = type;
        this.stringType = stringType;
    }

    public char getType() {
        return type;
    }

    public char getCharType() {
        return type;
    }

    public String getStringType() {
        return stringType;
    }

    /** 'O' is an outcrop, anything else a well. */
    public static SectionType getSectionType(char type) {
        // Unknown codes fall back to WELL.
        return type == 'O' ? OUTCROP : WELL;
    }

    @Override
    public String toString() {
        return stringType;
    }
}
