package com.stratadata.model3.scheme;

/**
 * How a lithostratigraphic unit ends on its east or west side.
 */
public enum UnitEWBoundary {
    VERTICAL("Vertical"), PINCHOUT("Pinch out"), INTERFINGER("Interfingering");

    private final String text;

    UnitEWBoundary(String text) {
        this.text = text;
    }

    /**
     * Stored as the ordinal (VERTICAL=0, INTERFINGER=2); out of range gives VERTICAL.
     */
    public static UnitEWBoundary get(int n) {
        return n >= 0 && n < values().length ? values()[n] : VERTICAL;
    }

    @Override
    public String toString() {
        return text;
    }
}
