package com.stratadata.model3.scheme;

/**
 * Confidence of an age, surface or event, from most to least confident.
 */
public enum Confidence {
    /**
     * Stored as the ordinal (CONFIDENT=0, PROBABLE=1, POSSIBLE=2), so order matters.
     */
    CONFIDENT("Confident"), PROBABLE("Probable"), POSSIBLE("Possible");

    private final String text;

    Confidence(String text) {
        this.text = text;
    }

    /** The confidence stored as number n (its ordinal); CONFIDENT when out of range. */
    public static Confidence getConfidence(int n) {
        // For example, 3 or -1 give CONFIDENT.
        return n >= 0 && n < values().length ? values()[n] : CONFIDENT;
    }

    /**
     * The least confidence a correlation still shows for a stored limit (the ordinal), the last
     * one when the limit is beyond it.
     */
    public static Confidence getMaxUnconfidence(int limit) {
        // For example, 1 gives PROBABLE, and 5 or -1 give POSSIBLE.
        return limit >= 0 && limit < values().length ? values()[limit] : values()[values().length - 1];
    }

    @Override
    public String toString() {
        return text;
    }
}
