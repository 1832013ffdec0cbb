package util;

/**
 * Units in which ages are shown. Ages are stored in Ma; the multiplier converts a stored age to
 * the displayed value (Ka = Ma * 1000).
 */
public enum AgeFormat {
    /**
     * Precision falls by 3 as the multiplier grows by 1000, so both show the same resolution:
     * 0.001 Ma is 1 Ka.
     */
    MA("Ma", 1.0, 3),
    KA("Ka", 1000.0, 0);

    private final String descr;
    private final double multiplyer;
    private final int precision;

    AgeFormat(String descr, double multiplyer, int precision) {
        this.descr = descr;
        this.multiplyer = multiplyer;
        this.precision = precision;
    }

    /** @return the short name shown after ages, "Ma" or "Ka" */
    public String getDescr() {
        return descr;
    }

    /** @return the factor from Ma to these units */
    public double getMultiplyer() {
        return multiplyer;
    }

    /** @return the number of decimals ages are shown with in these units */
    public int getPrecision() {
        return precision;
    }

    @Override
    public String toString() {
        return descr;
    }
}
