/*
 * Pairs a lithology with its integer percentage share in a sample; both can be replaced through
 * setters, and toString shows the share followed by a percent sign and the description.
 */
package model3;

/**
 * One lithology of a sample with its share in percent (SBSLITH row).
 */
public class SampleLithologyUnit {

    private Lithology description;
    private int percent;

    public SampleLithologyUnit(Lithology description, int percent) {
        this.description = description;
        this.percent = percent;
    }

    public Lithology getDescription() {
        return description;
    }

    public void setDescription(Lithology description) {
        this.description = description;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    @Override
    public String toString() {
        // A null lithology leaves only the share, so 40 with no lithology gives "40% ".
        return percent + "% " + (description == null ? "" : description.getDescr());
    }
}
