package model3;

/**
 * A lithostratigraphic unit's outline on an age/east-west chart: four corners, each with an age
 * and a relative position x (0 = west, 1 = east). Corners 0 and 1 are the upper west and east
 * corners, 2 and 3 the lower east and west corners.
 */
public interface LithostratUnitClass extends IGDUnitClass {

    double getAge(int corner);

    float getX(int corner);

    /** Youngest corner age. */
    Double getUage();

    /** Oldest corner age. */
    Double getLage();

    /**
     * The implementations in LithostratUnit return false when every corner age is 0.
     */
    boolean hasAges();
}
