package com.stratadata.model3.scheme;

/**
 * Type of an interval boundary. The stored number (getBndInt) is the position from 1, matching
 * model3.IGDIntervalZone.bnds.
 */
public enum Boundary {
    /**
     * Order is stored, so keep it. The number is ordinal+1 (CONF=1 … RFAULT=8), and
     * isDisconformable takes UNCF and everything after it.
     */
    CONF("Conformable"), PROB("Probable"), POSS("Possible"), UNCF("Unconformable"),
    QUNCF("Possible unconformity"), FAULT("Fault"), QFAULT("Possible fault"), RFAULT("Reverse fault");

    private final String text;

    Boundary(String text) {
        this.text = text;
    }

    public int getBndInt() {
        return ordinal() + 1;
    }

    /** Boundary of stored number bnd; CONF when out of range. */
    public static Boundary getBnd(int bnd) {
        // For example, 4 gives UNCF, while 0 or 9 give CONF.
        return bnd >= 1 && bnd <= values().length ? values()[bnd - 1] : CONF;
    }

    /** Unconformities and faults break the succession. */
    public boolean isDisconformable() {
        // This covers UNCF, QUNCF, FAULT, QFAULT and RFAULT.
        return ordinal() >= UNCF.ordinal();
    }

    @Override
    public String toString() {
        return text;
    }

    /** Faults (certain, possible or reverse). */
    public boolean isFault() {
        return this == FAULT || this == QFAULT || this == RFAULT;
    }
}
