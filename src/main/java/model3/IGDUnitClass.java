package model3;

/**
 * What a unit and a unit being edited have in common: a name, a level and its age limits. A
 * unit's limit may be derived from another IGDUnitClass.
 */
public interface IGDUnitClass {

    /**
     * May be null; AGE_ORDER and getSortEntry allow for that.
     */
    String getName();

    int getHier();

    /** Youngest (upper) age, or null. */
    Double getUage();

    /** Oldest (lower) age, or null. */
    Double getLage();
}
