package rensaza.sampleage;

/**
 * Represents a sample age to be imported for a sample that does not exist yet: the sample is
 * created from the request, then given the age.
 */
public class SampleAgeCreationRecord {

    /**
     * Every field is final and set only in the constructor, so a record never changes once made.
     */
    private final SampleCreationRequest sampleToCreate;
    private final Double age;
    private final Float positiveError;
    private final Float negativeError;
    private final Double isotopeRatio;

    /**
     * Values are stored as given. Null is not rejected, so each getter may return null.
     */
    public SampleAgeCreationRecord(SampleCreationRequest sampleToCreate,
        Double age,
        Float positiveError,
        Float negativeError,
        Double isotopeRatio) {
        this.sampleToCreate = sampleToCreate;
        this.age = age;
        this.positiveError = positiveError;
        this.negativeError = negativeError;
        this.isotopeRatio = isotopeRatio;
    }

    public SampleCreationRequest getSampleToCreate() {
        return sampleToCreate;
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
