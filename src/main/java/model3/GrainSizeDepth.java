package model3;

/**
 * A grain size (phi or class value) at a depth (metres) of a well's grain size log (SBGS row).
 */
public class GrainSizeDepth {

    private double depth;
    /**
     * Held as a float, matching how the list reads and stores the grain_size column.
     */
    private float grainSize;

    public GrainSizeDepth(double depth, float grainSize) {
        this.depth = depth;
        this.grainSize = grainSize;
    }

    public double getDepth() {
        return depth;
    }

    public void setDepth(double depth) {
        this.depth = depth;
    }

    public float getGrainSize() {
        return grainSize;
    }

    public void setGrainSize(float grainSize) {
        this.grainSize = grainSize;
    }
}
