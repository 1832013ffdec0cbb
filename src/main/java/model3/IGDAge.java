package model3;

import com.stratadata.model3.scheme.Confidence;

/**
 * An age limit of a unit: set by hand, or derived from another unit at a percentage of the way
 * from its upper to its lower age.
 */
public class IGDAge {

    private final int refID;
    private final int percent;
    private Double age;
    private Confidence confidence = Confidence.CONFIDENT;

    public IGDAge(Double age) {
        this(0, 0, age, Confidence.CONFIDENT);
    }

    public IGDAge(int refID, int percent, Double age, Confidence confidence) {
        this.refID = refID;
        this.percent = percent;
        this.age = age;
        // A null confidence becomes CONFIDENT.
        this.confidence = confidence == null ? Confidence.CONFIDENT : confidence;
    }

    /** Unit the age is derived from; 0 for an age set by hand. */
    public int getRefID() {
        return refID;
    }

    public int getPercent() {
        return percent;
    }

    public Double getAge() {
        return age;
    }

    public Confidence getConfidence() {
        return confidence;
    }

    public void setConfidence(Confidence confidence) {
        this.confidence = confidence;
    }

    /**
     * Derives the age from the reference unit: its upper age plus percent of its range, e.g.
     * upper 10, lower 20, 30% gives 13. Without a reference or upper age the age is left as is.
     */
    public void calcAge(IGDUnitClass ref) {
        if (ref == null || ref.getUage() == null) {
            return;
        }
        double u = ref.getUage();
        // Without a lower age the range is zero, so the result is the upper age whatever the
        // percent.
        double l = ref.getLage() == null ? u : ref.getLage();
        // A percent of 0 or below gives the upper age. Above 100 is not clamped, e.g. upper 10,
        // lower 20, 150% gives 25.
        age = u + (l - u) * (percent > 0 ? percent / 100.0 : 0);
    }
}
