package rensaza.depthage;

/**
 * Immutable record of one node move: the original depth, age and boundary, and the event depth and
 * age it snaps to.
 */
public class LOCNodeShiftRequest {
    
    private final double depth;
    private final double age;
    private final int boundary; 
    private final double newAge;
    private final double newDepth;

    public LOCNodeShiftRequest(double depth, double age, int boundary, double newAge, double newDepth) {
        this.depth = depth;
        this.age = age;
        this.boundary = boundary;
        this.newAge = newAge;
        this.newDepth = newDepth;
    }

    public double getDepth() {
        return depth;
    }

    public double getAge() {
        return age;
    }

    public int getBoundary() {
        return boundary;
    }

    public double getNewAge() {
        return newAge;
    }

    public double getNewDepth() {
        return newDepth;
    }
    
    
}
