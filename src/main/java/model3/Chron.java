/*
 * Models a chron as an IGD_DICT unit that adds a polarity to the base unit's name, hierarchy, ages
 * and colour. The polarity is stored as the enum's ordinal. Its Builder carries the polarity and
 * both ages, and build turns it into a Chron. set casts the base builder back to Chron.Builder to
 * read the polarity, so only that builder type may be passed there.
 */
package model3;

/**
 * A magnetostratigraphic chron of a scheme (row of IGD_DICT with a polarity): a unit with an
 * upper and a lower age.
 */
public class Chron extends IGDUnitBase {

    /** Magnetic polarity of a chron. */
    public enum Polarity {
        NORMAL("Normal"), REVERSED("Reversed"), MIXED("Mixed");

        private final String text;

        Polarity(String text) {
            this.text = text;
        }

        public static Polarity get(int n) {
            // Numbers out of range fall back to NORMAL. For example, get(1) is REVERSED, while
            // get(3) and get(-1) are NORMAL.
            return n >= 0 && n < values().length ? values()[n] : NORMAL;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    private Polarity polarity;

    Chron(IGDScheme scheme, int unitID, Builder b) {
        super(scheme.getDatabase(), scheme.getID(), unitID, b);
    }

    @Override
    protected void set(IGDUnitBase.Builder base) {
        super.set(base);
        // The cast throws ClassCastException for any builder that is not a Chron.Builder.
        this.polarity = ((Builder) base).polarity;
    }

    public Polarity getPolarity() {
        return polarity;
    }

    @Override
    String table() {
        return "IGD_DICT";
    }

    @Override
    String[] columns() {
        return new String[]{"unit_name", "hier", "u_age", "l_age", "polarity", "colour"};
    }

    @Override
    Object[] values() {
        // Polarity is written as its ordinal (0 Normal, 1 Reversed, 2 Mixed), so reordering the
        // constants changes what stored rows mean.
        return new Object[]{name, hier, uAge, lAge, polarity == null ? null : polarity.ordinal(), InterpSql.rgb(colour)};
    }

    @Override
    IGDUnitBase.Builder toBuilder(SBdb db) {
        // Only the polarity and the two ages are copied into the new builder here.
        Builder b = new Builder(db);
        b.polarity = polarity;
        b.uAge = uAge;
        b.lAge = lAge;
        return b;
    }

    /** Values of a new or changed chron. */
    public static class Builder extends IGDUnitBase.Builder {
        /**
         * A new chron is NORMAL unless told otherwise; both ages start null.
         */
        Polarity polarity = Polarity.NORMAL;
        Double uAge;
        Double lAge;

        public Builder(SBdb db) {
            super(db);
        }

        @Override
        IGDUnitBase build(IGDScheme scheme, int unitID) {
            return new Chron(scheme, unitID, this);
        }

        public Builder polarity(Polarity polarity) {
            this.polarity = polarity;
            return this;
        }

        public Builder uAge(Double age) {
            this.uAge = age;
            return this;
        }

        public Builder lAge(Double age) {
            this.lAge = age;
            return this;
        }

        /**
         * Boxing overloads that delegate to the Double setters above.
         */
        public Builder uAge(double age) {
            return uAge(Double.valueOf(age));
        }

        public Builder lAge(double age) {
            return lAge(Double.valueOf(age));
        }

        @Override
        public Double getUage() {
            return uAge;
        }

        @Override
        public Double getLage() {
            return lAge;
        }
    }
}
