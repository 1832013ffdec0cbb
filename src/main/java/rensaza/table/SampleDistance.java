package rensaza.table;

import model3.Sample;

/**
 * This is a small class to store information about the sample that the data
 * object is closest to in the section and its distance from that sample. If
 * no single sample could be found, no sample is stored.
 *
 */
public class SampleDistance {

    private final Sample sample;
    private final double distance;
    private final boolean multipleNodes;
    private final boolean sampleFound;

    /**
     * Use this constructor when a single closest sample exists. A negative or positive distance
     * gives the direction.
     */
    public SampleDistance(Sample sample, double distance, boolean multipleNodes) {
        this.sample = sample;
        this.distance = distance;
        this.multipleNodes = multipleNodes;
        this.sampleFound = true;
    }

    /**
     * Only NoSingleSampleFound uses this. In that case the sample is null and the distance is 0.
     */
    private SampleDistance(boolean sampleFound) {
        this.sample = null;
        this.distance = 0;
        this.multipleNodes = false;
        this.sampleFound = sampleFound;
    }

    public static SampleDistance NoSingleSampleFound() {
        return new SampleDistance(false);
    }

    public boolean SingleSampleFound() {
        return sampleFound;
    }

    /**
     * Null when SingleSampleFound is false.
     */
    public Sample getSample() {
        return sample;
    }

    public double getDistance() {
        return distance;
    }

    public boolean getMultipleNodes() {
        return multipleNodes;
    }
}
