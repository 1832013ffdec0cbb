package com.stratadata.model3.wellinterp;

import model3.IGDIntervalZone;

/**
 * A node of a well's line of correlation: a depth (metres) and the age (or composite standard
 * position) at that depth, with the type of boundary there (see IGDIntervalZone.getBoundary).
 */
public class LOCNode {

    private double depth;
    private double age;
    /**
     * Code passed to IGDIntervalZone.getBoundary for its name.
     */
    private int bnd;

    public LOCNode(double depth, double age, int bnd) {
        this.depth = depth;
        this.age = age;
        this.bnd = bnd;
    }

    /**
     * All fields are primitive, so the copy shares nothing with the node.
     */
    public LOCNode(LOCNode node) {
        this(node.depth, node.age, node.bnd);
    }

    public double getDepth() {
        return depth;
    }

    public void setDepth(double depth) {
        this.depth = depth;
    }

    public double getAge() {
        return age;
    }

    public void setAge(double age) {
        this.age = age;
    }

    public int getBnd() {
        return bnd;
    }

    public void setBnd(int bnd) {
        this.bnd = bnd;
    }

    /** Name of the boundary type. */
    public String getBoundaryType() {
        return IGDIntervalZone.getBoundary(bnd);
    }

    @Override
    public String toString() {
        // Always "m", as depths are metres; the age has no unit.
        return depth + " m, " + age;
    }
}
