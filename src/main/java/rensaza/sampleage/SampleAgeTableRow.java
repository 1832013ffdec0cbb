/*
 * Holds the eight values shown in one age table row, fixed at construction and read back through
 * getters. The constructor takes label before type, unlike the field order, and the error and
 * ratio getters are named getAgeErrorPlus, getAgeErrorMinus and getRatio rather than after the
 * fields.
 */
package rensaza.sampleage;

import com.stratadata.model3.well.sample.SampleType;

/**
 * Represents a row in the age table.
 */
public class SampleAgeTableRow {
    
    private final Double topDepth;
    private final Double baseDepth;
    private final SampleType type;
    private final String label;
    private final Double age;
    private final Float ageErrorPositive;
    private final Float ageErrorNegative;
    private final Double isotopeRatio;
    
    /**
     * Package-private, so rows are built only inside this package; every value, null included, is
     * stored as given.
     */
    SampleAgeTableRow(
        Double topDepth,
        Double baseDepth,
        String label,
        SampleType type,
        Double age,
        Float errorPlus,
        Float errorMinus,
        Double ratio) {
        this.topDepth = topDepth;
        this.baseDepth = baseDepth;
        this.label = label;
        this.type = type;
        this.age = age;
        this.ageErrorPositive = errorPlus;
        this.ageErrorNegative = errorMinus;
        this.isotopeRatio = ratio;
    }
    
    public Double getTopDepth() {
        return topDepth;
    }
    
    public Double getBaseDepth() {
        return baseDepth;
    }
    
    public SampleType getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }

    public Double getAge() {
        return age;
    }

    public Float getAgeErrorPlus() {
        return ageErrorPositive;
    }

    public Float getAgeErrorMinus() {
        return ageErrorNegative;
    }

    public Double getRatio() {
        return isotopeRatio;
    }
}
