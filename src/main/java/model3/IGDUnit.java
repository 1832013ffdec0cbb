package model3;

import com.stratadata.model3.scheme.Confidence;
import java.awt.Color;

/**
 * A unit of a chronostratigraphic, biozone, sequence or other scheme (row of IGD_DICT). Each age
 * limit is set by hand or derived from another unit of the scheme.
 */
public class IGDUnit extends IGDUnitBase {

    /**
     * Colour that marks a unit as not stored, taken from SbugsStatus.
     */
    public static final Color NOTSTORED = util.status.SbugsStatus.NOTSTORED;

    private String abr;
    private String comments;
    private IGDAge uIgdAge;
    private IGDAge lIgdAge;

    IGDUnit(IGDScheme scheme, int unitID, Builder b) {
        super(scheme.getDatabase(), scheme.getID(), unitID, b);
    }

    @Override
    protected void set(IGDUnitBase.Builder base) {
        super.set(base);
        Builder b = (Builder) base;
        this.abr = b.abr;
        this.comments = b.comments;
        // b.getUage() and b.getLage() recompute a derived limit from its reference before it is
        // kept here. So a unit built from a builder holds the reference's current age, not an age
        // typed earlier.
        this.uIgdAge = new IGDAge(refID(b.u_age_ref, b.uAge), b.uAge.getPercent(), b.getUage(), b.uAge.getConfidence());
        this.lIgdAge = new IGDAge(refID(b.l_age_ref, b.lAge), b.lAge.getPercent(), b.getLage(), b.lAge.getConfidence());
    }

    /**
     * A reference that is only a builder (a unit not stored yet) has no unit id, so the id already
     * held in the age is kept.
     */
    private static int refID(IGDUnitClass ref, IGDAge age) {
        if (ref instanceof IGDUnitBase u) {
            return u.getUnitID();
        }
        return age.getRefID();
    }

    @Override
    String table() {
        return "IGD_DICT";
    }

    @Override
    String[] columns() {
        return new String[]{"unit_name", "abr", "hier", "u_age", "l_age", "u_age_ref", "l_age_ref", "u_pct", "l_pct",
            "u_conf", "l_conf", "colour", "comments"};
    }

    @Override
    Object[] values() {
        // Must stay in the same order as columns(). Confidence is stored as its ordinal, so
        // reordering the Confidence constants changes the meaning of stored rows.
        return new Object[]{name, abr, hier, uAge, lAge, uIgdAge.getRefID(), lIgdAge.getRefID(), uIgdAge.getPercent(),
            lIgdAge.getPercent(), uIgdAge.getConfidence().ordinal(), lIgdAge.getConfidence().ordinal(),
            InterpSql.rgb(colour), comments};
    }

    /** Restores the stored age derivation after loading. */
    void setAges(IGDAge upper, IGDAge lower) {
        this.uIgdAge = upper;
        this.lIgdAge = lower;
    }

    @Override
    public String getAbr() {
        // A null abbreviation reads as "".
        return abr == null ? "" : abr;
    }

    public String getComments() {
        return comments == null ? "" : comments;
    }

    /** Unit the upper (or lower) age is derived from; 0 when set by hand. */
    public int getAgeRef(boolean upper) {
        return (upper ? uIgdAge : lIgdAge).getRefID();
    }

    public boolean isAgeDerived(boolean upper) {
        // Any id above 0 counts as a reference; 0 or less means the age was set by hand.
        return getAgeRef(upper) > 0;
    }

    public Confidence getConfidence(boolean upper) {
        return (upper ? uIgdAge : lIgdAge).getConfidence();
    }

    IGDAge getIGDAge(boolean upper) {
        return upper ? uIgdAge : lIgdAge;
    }

    @Override
    public void setColour(Color colour) {
        super.setColour(colour);
    }

    @Override
    IGDUnitBase.Builder toBuilder(SBdb db) {
        Builder b = new Builder(db);
        b.abr = abr;
        b.comments = comments;
        // The builder gets this unit's stored ages as they are, with no recalculation from the
        // reference.
        b.uAge = new IGDAge(uIgdAge.getRefID(), uIgdAge.getPercent(), uAge, uIgdAge.getConfidence());
        b.lAge = new IGDAge(lIgdAge.getRefID(), lIgdAge.getPercent(), lAge, lIgdAge.getConfidence());
        return b;
    }

    /**
     * Values of a new or changed unit. u_age_ref and l_age_ref hold the unit (or the builder of a
     * unit not stored yet) that an age limit is derived from.
     */
    public static class Builder extends IGDUnitBase.Builder {
        String abr = "";
        String comments = "";
        /**
         * The cast picks the IGDAge constructor taking a Double.
         */
        IGDAge uAge = new IGDAge((Double) null);
        IGDAge lAge = new IGDAge((Double) null);
        public IGDUnitClass u_age_ref;
        public IGDUnitClass l_age_ref;

        public Builder(SBdb db) {
            super(db);
        }

        @Override
        IGDUnitBase build(IGDScheme scheme, int unitID) {
            return new IGDUnit(scheme, unitID, this);
        }

        public Builder abr(String abr) {
            this.abr = abr;
            return this;
        }

        public Builder comments(String comments) {
            this.comments = comments;
            return this;
        }

        public Builder colour(Color colour) {
            this.colour = colour;
            return this;
        }

        /** Sets an age limit by hand. */
        public Builder age(boolean upper, Double age) {
            IGDAge old = upper ? uAge : lAge;
            // Only the age number changes; the reference id, percent and confidence are kept.
            // While u_age_ref or l_age_ref is set, getUage/getLage derive the age again and
            // replace this one.
            IGDAge a = new IGDAge(old.getRefID(), old.getPercent(), age, old.getConfidence());
            if (upper) {
                uAge = a;
            } else {
                lAge = a;
            }
            return this;
        }

        public Builder age(boolean upper, double age) {
            // Boxing is needed to reach the Double overload; without it this call would resolve to
            // itself.
            return age(upper, Double.valueOf(age));
        }

        public Builder age(Double upper, Double lower) {
            // Sets the upper limit first, then the lower one.
            return age(true, upper).age(false, lower);
        }

        public Builder age(boolean upper, IGDAge age) {
            if (upper) {
                uAge = age;
            } else {
                lAge = age;
            }
            return this;
        }

        /** Sets the unit an age limit is derived from by id; 0 makes it an age set by hand. */
        public Builder ageRef(boolean upper, int refID) {
            IGDAge old = upper ? uAge : lAge;
            // Id 0 also resets the percent to 0 and drops the reference object, so derivation
            // stops. A non-zero id keeps the current reference object, which must be set
            // separately.
            IGDAge a = new IGDAge(refID, refID == 0 ? 0 : old.getPercent(), old.getAge(), old.getConfidence());
            if (refID == 0) {
                if (upper) {
                    u_age_ref = null;
                } else {
                    l_age_ref = null;
                }
            }
            return age(upper, a);
        }

        /** Sets the percentage of the reference unit's range that a derived limit lies at. */
        public Builder ageVal(boolean upper, Integer percent) {
            IGDAge old = upper ? uAge : lAge;
            // A null percent is stored as 0.
            return age(upper, new IGDAge(old.getRefID(), percent == null ? 0 : percent, old.getAge(), old.getConfidence()));
        }

        /** Sets the confidence of an age limit. */
        public Builder confidence(boolean upper, com.stratadata.model3.scheme.Confidence confidence) {
            (upper ? uAge : lAge).setConfidence(confidence);
            return this;
        }

        /**
         * Answers the builder's own object, so changes to it go straight into this builder.
         */
        public IGDAge getigdAge(boolean upper) {
            return upper ? uAge : lAge;
        }

        public String getAbr() {
            return abr;
        }

        public String getComments() {
            return comments;
        }

        @Override
        public Double getUage() {
            return derived(uAge, u_age_ref);
        }

        @Override
        public Double getLage() {
            return derived(lAge, l_age_ref);
        }

        private static Double derived(IGDAge age, IGDUnitClass ref) {
            // Derives only when the reference has an upper age. calcAge updates the builder's
            // IGDAge in place, so each call to getUage/getLage can change the stored age;
            // otherwise the last age is kept.
            if (ref != null && ref.getUage() != null) {
                age.calcAge(ref);
            }
            return age.getAge();
        }
    }

    /** Percentage of the reference unit's range an age limit is derived at. */
    public int getAgePercent(boolean upper) {
        return (upper ? uIgdAge : lIgdAge).getPercent();
    }

    @Override
    public IGDUnit getLink() {
        IGDUnitBase l = super.getLink();
        // A link that is not an IGDUnit answers null.
        return l instanceof IGDUnit u ? u : null;
    }
}
