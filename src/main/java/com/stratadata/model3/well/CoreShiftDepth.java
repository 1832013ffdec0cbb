package com.stratadata.model3.well;

/**
 * One point of a well's core shift: from this depth (metres) down, core depths move by the shift.
 */
public class CoreShiftDepth {

    private double depth;
    private float shift;

    public CoreShiftDepth(double depth, float shift) {
        this.depth = depth;
        this.shift = shift;
    }

    public double getDepth() {
        return depth;
    }

    /**
     * Changing the depth does not re-sort a CoreShift that holds this point.
     */
    public void setDepth(double depth) {
        this.depth = depth;
    }

    public float getShift() {
        return shift;
    }

    public void setShift(float shift) {
        this.shift = shift;
    }
}
