/*
 * Holds one imported sample row behind the SampleProperties interface. Depths, label and type are
 * stored as given, while the age, its two errors and the isotope ratio are capped from above and
 * rounded as they are set. Only an upper bound is applied, so smaller values go straight to
 * rounding. The caps and the rounding precision come from SampleAgeTextFieldBuilder, and isEmpty
 * tells a caller whether any value was set at all.
 */
package rensaza.sampleage;

import com.stratadata.model3.well.sample.SampleProperties;
import com.stratadata.model3.well.sample.SampleType;

import util.NumberUtils;

/**
 * This class is responsible for holding age sample values imported from a file. Its setters
 * clamp the values to their numeric range and round them to a readable precision.
 */
class SampleAgeImportRecord implements SampleProperties {

    private Double topDepth;
    private Double baseDepth;
    private String label;

    private SampleType type;
    
    /**
     * Sample's age
     */
    private Double age;

    /**
     * Positive error for the sample's age
     */
    private Float positiveError;

    /**
     * Negative error for the sample's age
     */
    private Float negativeError;

    /**
     * Isotope ratio for the sample's age
     */
    private Double isotopeRatio;
    
    @Override
    public boolean hasDepth() {
        // A record counts as having depth when either bound is set, so one with only a base depth
        // still qualifies.
        return topDepth != null || baseDepth != null;
    }

    @Override
    public Double getTopDepth() {
        return topDepth;
    }

    public void setTopDepth(Double topDepth) {
        this.topDepth = topDepth;
    }

    @Override
    public Double getBaseDepth() {
        return baseDepth;
    }

    public void setBaseDepth(Double baseDepth) {
        this.baseDepth = baseDepth;
    }

    @Override
    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public SampleType getType() {
        return type;
    }

    public void setType(SampleType type) {
        this.type = type;
    }

    public Double getAge() {
        return age;
    }

    public void setAge(Double age) {
        // Example: 5000.0 is above SAMPLE_AGE_MAX (4600), so 4600 is what gets rounded with
        // precision 6 and stored; a null age skips the cap and goes straight to rounding.
        if (age != null && age > SampleAgeTextFieldBuilder.SAMPLE_AGE_MAX) {
            age = SampleAgeTextFieldBuilder.SAMPLE_AGE_MAX;
        }
        this.age = NumberUtils.roundValue(age, SampleAgeTextFieldBuilder.SAMPLE_AGE_PRECISION_MA);
    }

    public Float getPositiveError() {
        return positiveError;
    }

    public void setPositiveError(Float positiveError) {
        // The double cap is cast to float to fit the Float field; the positive error shares the
        // age's cap and its precision of 6.
        if (positiveError != null && positiveError > SampleAgeTextFieldBuilder.SAMPLE_AGE_MAX) {
            positiveError = (float) SampleAgeTextFieldBuilder.SAMPLE_AGE_MAX;
        }
        this.positiveError = NumberUtils.roundValue(positiveError, SampleAgeTextFieldBuilder.SAMPLE_AGE_PRECISION_MA);
    }

    public Float getNegativeError() {
        return negativeError;
    }

    public void setNegativeError(Float negativeError) {
        // Same cap and precision as the positive error.
        if (negativeError != null && negativeError > SampleAgeTextFieldBuilder.SAMPLE_AGE_MAX) {
            negativeError = (float) SampleAgeTextFieldBuilder.SAMPLE_AGE_MAX;
        }
        this.negativeError = NumberUtils.roundValue(negativeError, SampleAgeTextFieldBuilder.SAMPLE_AGE_PRECISION_MA);
    }

    public Double getIsotopeRatio() {
        return isotopeRatio;
    }

    public void setIsotopeRatio(Double isotopeRatio) {
        // The ratio has its own, larger cap, RATIO_MAX, but is rounded with the same precision of
        // 6 as the ages.
        final double max = SampleAgeTextFieldBuilder.RATIO_MAX;
        if (isotopeRatio != null && isotopeRatio > max) {
            isotopeRatio = max;
        }
        this.isotopeRatio = NumberUtils.roundValue(isotopeRatio, SampleAgeTextFieldBuilder.SAMPLE_AGE_PRECISION_MA);
    }

    /**
     * Tells if all of the fields are empty.
     */
    public boolean isEmpty() {
        // True only when all eight fields are null, so a record holding just a label or a depth is
        // not empty.
        return 
            age == null
            && baseDepth == null
            && isotopeRatio == null
            && label == null
            && negativeError == null
            && positiveError == null
            && topDepth == null
            && type == null;
    }
}
