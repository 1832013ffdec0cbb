package model3;

/** A well in which something (e.g. a scheme) is used: its ID, name and code. */
public record WellOccRec(int wellID, String wellName, String wellCode) {

    /** A well known by ID and name; the code is made from the name as for new wells. */
    public WellOccRec(int wellID, String wellName) {
        this(wellID, wellName, Well.makeCode(wellName));
    }

    /**
     * Only the name shows when a record is turned to text; the ID and code are left out.
     */
    @Override
    public String toString() {
        return wellName;
    }
}
