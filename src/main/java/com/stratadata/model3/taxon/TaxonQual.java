package com.stratadata.model3.taxon;

/**
 * A qualifier word written beside a genus, sub-genus, species or sub-species name.
 * Slots 0-7: genus q1/q2, sub-genus q1/q2, species q1/q2, sub-species q1/q2; q1 stands before
 * the name and q2 after it.
 */
public enum TaxonQual {
    Q("?"),
    CF("cf."),
    AFF("aff."),
    GRP("gr.");

    private final String symbol;

    TaxonQual(String symbol) {
        this.symbol = symbol;
    }

    public String getSymbol() {
        return symbol;
    }

    /** Whether this qualifier may stand in slot i (0-7). */
    public boolean useAt(int i) {
        // Even slots are q1, which stands before the name, and odd slots are q2, which stands
        // after it.
        boolean before = (i % 2) == 0;
        switch (this) {
            case Q:
                return true;
            case CF:
            case AFF:
                return before;
            case GRP:
                // GRP may only follow a species or sub-species name, so its only slots are 5 and
                // 7.
                return !before && i >= 4;
            default:
                return false;
        }
    }

    /** The qualifier written as symbol, or null. */
    public static TaxonQual fromSymbol(String s) {
        for (TaxonQual q : values()) {
            // The second test also accepts a symbol written without its trailing dot, so "cf"
            // finds CF. A null argument matches nothing and gives null.
            if (q.symbol.equalsIgnoreCase(s) || q.symbol.equalsIgnoreCase(s + ".")) {
                return q;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return symbol;
    }
}
