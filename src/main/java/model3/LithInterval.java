package model3;

/**
 * A lithology interval of a well: top and base depth (metres) and its main lithology.
 */
public class LithInterval extends LithBase {

    private double baseDepth;

    public LithInterval(SBdb db, double topDepth, double baseDepth, Lithology lithology) {
        super(db, topDepth, lithology);
        this.baseDepth = baseDepth;
    }

    /** An empty interval to be filled in. */
    public LithInterval(SBdb db) {
        // All-zero depths and a null lithology mark an interval still to be filled in.
        this(db, 0.0, 0.0, null);
    }

    /** A copy of another interval. */
    public LithInterval(SBdb db, LithInterval o) {
        // Copies depths and lithology, then sets the status afterwards so the copy carries the
        // source's status.
        this(db, o.getTopDepth(), o.baseDepth, o.getLithology());
        setStatus(o.getStatus());
    }

    public double getBaseDepth() {
        return baseDepth;
    }

    public void setBaseDepth(double baseDepth) {
        this.baseDepth = baseDepth;
    }
}
