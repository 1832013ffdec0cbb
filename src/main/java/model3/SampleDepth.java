package model3;

import java.sql.SQLException;

/**
 * A sample depth (metres) for display, with the depth corrected by the well's core shifts when
 * one applies to the sample.
 */
public class SampleDepth implements Comparable<SampleDepth> {

    private final double depth;
    private final Double correctedDepth;

    public SampleDepth(double depth) {
        this(depth, null);
    }

    public SampleDepth(double depth, Double correctedDepth) {
        this.depth = depth;
        this.correctedDepth = correctedDepth;
    }

    /** The sample's depth with its core-shift correction, when the well has one at that depth. */
    public static SampleDepth BuildCorrectedSampleDepth(Well well, Sample sample) throws SQLException {
        double d = sample.getDepth();
        double c = well.getCorrectedDepth(d);
        // Differences of 1e-9 m or less count as no correction. For example, 1000 corrected to
        // 1002.5 keeps 1002.5, while 1000 corrected to 1000 gives no correction.
        return new SampleDepth(d, Math.abs(c - d) > 1e-9 ? c : null);
    }

    public double getDepth() {
        return depth;
    }

    public boolean hasCorrection() {
        return correctedDepth != null;
    }

    /** The corrected depth, or the depth itself without a correction. */
    public double getCorrectedDepth() {
        return correctedDepth == null ? depth : correctedDepth;
    }

    @Override
    public int compareTo(SampleDepth o) {
        // Orders by corrected depth where there is one, so shifted samples sort at their corrected
        // place.
        return Double.compare(getCorrectedDepth(), o.getCorrectedDepth());
    }

    @Override
    public String toString() {
        // Shows the corrected depth, not the recorded one.
        return String.valueOf(getCorrectedDepth());
    }
}
