package model3;

/**
 * A station of a deviation survey: measured (drilled) depth, true vertical depth, inclination and
 * azimuth (degrees), vertical section and north/east offsets. Depths and offsets in metres.
 */
public class TVDepth {

    private final double dDepth;
    private final Double tvDepth;
    private final Float inclination;
    private final Float azimuth;
    private final Double vs;
    private final Double north;
    private final Double east;

    /**
     * Only measured depth is required; every other value is null when unknown.
     */
    public TVDepth(double dDepth, Double tvDepth, Float inclination, Float azimuth, Double vs, Double north, Double east) {
        this.dDepth = dDepth;
        this.tvDepth = tvDepth;
        this.inclination = inclination;
        this.azimuth = azimuth;
        this.vs = vs;
        this.north = north;
        this.east = east;
    }

    public double getDDepth() {
        return dDepth;
    }

    public Double getTVDepth() {
        return tvDepth;
    }

    public Float getInclination() {
        return inclination;
    }

    public Float getAzumith() {
        return azimuth;
    }

    public Double getVS() {
        return vs;
    }

    public Double getNorth() {
        return north;
    }

    public Double getEast() {
        return east;
    }

    @Override
    public String toString() {
        // Measured then vertical depth, e.g. "1200.0 1185.5"; a missing vertical depth prints as
        // null.
        return dDepth + " " + tvDepth;
    }
}
