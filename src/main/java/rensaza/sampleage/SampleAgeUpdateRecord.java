/*
 * Carries one sample with the age, positive and negative error and isotope ratio to write to it,
 * so that several samples can be updated in one batch. Values are stored exactly as passed,
 * without the capping or rounding SampleAgeImportRecord applies, and all fields are final.
 */
package rensaza.sampleage;

import model3.Sample;

/**
 * Represents a sample age to be updated.
 * Used when updating multiple samples at once.
 */
public class SampleAgeUpdateRecord {
    
    private final Sample sapmleToUpdate;
    private final Double age;
    private final Float positiveError;
    private final Float negativeError;
    private final Double isotopeRatio;
    
    /**
     * Creates a sample age update record
     */
    public SampleAgeUpdateRecord(Sample sampleToUpdate,
        Double age,
        Float positiveError,
        Float negativeError,
        Double isotopeRatio) {
        super();
        this.sapmleToUpdate = sampleToUpdate;
        this.age = age;
        this.positiveError = positiveError;
        this.negativeError = negativeError;
        this.isotopeRatio = isotopeRatio;
    }
    
    public Sample getSapmleToUpdate() {
        return sapmleToUpdate;
    }

    public Double getAge() {
        return age;
    }

    public Float getPositiveError() {
        return positiveError;
    }

    public Float getNegativeError() {
        return negativeError;
    }

    public Double getIsotopeRatio() {
        return isotopeRatio;
    }
}
