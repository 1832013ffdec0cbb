package model3;

import java.awt.Color;
import java.sql.SQLException;
import java.util.Comparator;
import java.util.Date;

/**
 * A unit of a stratigraphic scheme (row of IGD_DICT, or IGD_DICT_LSTRAT for lithostratigraphic
 * units): a name at a level of the scheme's hierarchy, with an age range.
 */
public abstract class IGDUnitBase implements IGDUnitClass {

    /** Unit order within a scheme: youngest upper age first, then higher level first, then name. */
    static final Comparator<IGDUnitClass> AGE_ORDER = (a, b) -> {
        Double ua = a.getUage();
        Double ub = b.getUage();
        // Upper ages within 1e-9 of each other count as equal and fall through to level and name;
        // e.g. 66.0 and 66.0000000001. Otherwise the smaller age sorts first.
        if (ua != null && ub != null && Math.abs(ua - ub) > 1e-9) {
            return Double.compare(ua, ub);
        }
        // Units with no upper age sort after every unit that has one.
        if (ua == null && ub != null) {
            return 1;
        }
        if (ua != null && ub == null) {
            return -1;
        }
        // The smaller hier value sorts first.
        if (a.getHier() != b.getHier()) {
            return Integer.compare(a.getHier(), b.getHier());
        }
        // String.valueOf turns a null name into "null", so a missing name does not throw. The
        // comparison ignores case.
        return String.valueOf(a.getName()).compareToIgnoreCase(String.valueOf(b.getName()));
    };

    protected final SBdb db;
    protected final int schID;
    protected int unitID;
    protected String name;
    protected int hier;
    protected Color colour;
    protected Double uAge;
    protected Double lAge;
    protected int modifier;
    protected Date modified;
    private IGDUnitBase link;
    /**
     * -1 means not counted yet; getNoccs then reads the count.
     */
    private int noccs = -1;
    private Color status;

    protected IGDUnitBase(SBdb db, int schID, int unitID, Builder b) {
        this.db = db;
        this.schID = schID;
        // set(b) runs from this constructor, before the subclass's own field initialisers. An
        // override of set must not rely on those initialisers.
        this.unitID = unitID;
        set(b);
    }

    /** Takes the builder's values. */
    protected void set(Builder b) {
        this.name = b.name;
        this.hier = b.hier;
        this.colour = b.colour;
        // For IGDUnit these getters derive the age from the reference unit.
        this.uAge = b.getUage();
        this.lAge = b.getLage();
    }

    /** The table holding units of this kind. */
    abstract String table();

    /** Column names and values stored besides sch_id. */
    abstract String[] columns();

    /**
     * Values in the same order as columns().
     */
    abstract Object[] values();

    public int getUnitID() {
        return unitID;
    }

    public int getSchID() {
        return schID;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getAbr() {
        return "";
    }

    @Override
    public int getHier() {
        return hier;
    }

    public Color getColour() {
        return colour;
    }

    public void setColour(Color colour) {
        this.colour = colour;
    }

    @Override
    public Double getUage() {
        return uAge;
    }

    @Override
    public Double getLage() {
        return lAge;
    }

    public boolean hasAges() {
        return uAge != null && lAge != null;
    }

    public Date getModified() {
        return modified;
    }

    public int getModifier() {
        return modifier;
    }

    public IGDUnitBase getLink() {
        return link;
    }

    /** Links this (workspace) unit to a database unit; the second argument is not used. */
    public void setLink(IGDUnitBase link, Object unused) {
        this.link = link;
    }

    /** Takes the linked unit's values into this unit. */
    public void copyLink() {
        // Does nothing without a link. Only name, level, colour and ages are copied; status,
        // abbreviation and comments stay.
        if (link != null) {
            name = link.name;
            hier = link.hier;
            colour = link.colour;
            uAge = link.uAge;
            lAge = link.lAge;
        }
    }

    public Color getStatus() {
        return status;
    }

    public void setStatus(Color status) {
        this.status = status;
    }

    /**
     * Number of well intervals whose upper or lower unit is this unit. With reload true the count
     * is read again, otherwise the last count is used.
     */
    public int getNoccs(boolean reload) throws SQLException {
        // Reads the count when asked to, or when nothing has been counted yet.
        if (reload || noccs < 0) {
            // With no connection, or for a unit not stored yet (id 0 or less), the count is 0 and
            // no query runs.
            if (db == null || !db.isConnected() || unitID <= 0) {
                noccs = 0;
            } else {
                // Lithostratigraphic units are counted in IGD_LSTRAT, others in IGD.
                String t = this instanceof LithostratUnit ? "IGD_LSTRAT" : "IGD";
                // An interval whose upper and lower unit are both this unit counts once.
                noccs = InterpSql.count(db, "SELECT COUNT(*) FROM " + db.DBTableName(t)
                        + " WHERE sch_id=? AND (upp_zone=? OR low_zone=?)", schID, unitID, unitID);
            }
        }
        return noccs;
    }

    public void setNoccs(int noccs) {
        this.noccs = noccs;
    }

    public String getSortEntry() {
        return name == null ? "" : name.toUpperCase();
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Values of a new or changed unit. A builder made from a stored unit keeps its id as original
     * id.
     */
    public abstract static class Builder implements IGDUnitClass {
        protected final SBdb db;
        protected int originalID;
        protected String name = "";
        /**
         * New units start at level 1.
         */
        protected int hier = 1;
        protected Color colour;
        protected Date modified;
        protected int modifier;
        private int nOccs;

        protected Builder(SBdb db) {
            this.db = db;
        }

        /** A builder holding a copy of a unit's values, for the database db. */
        public static Builder copyOf(IGDUnitBase unit, SBdb db) throws java.sql.SQLException, util.SBException {
            // toBuilder fills the subclass's values first; the base values are then set here, over
            // anything toBuilder set.
            Builder b = unit.toBuilder(db);
            b.originalID = unit.getUnitID();
            b.name = unit.name;
            b.hier = unit.hier;
            b.colour = unit.colour;
            b.modified = unit.modified;
            b.modifier = unit.modifier;
            // An uncounted unit (-1) copies as 0.
            b.nOccs = unit.noccs < 0 ? 0 : unit.noccs;
            return b;
        }

        /** Makes the unit with the given id in a scheme. */
        abstract IGDUnitBase build(IGDScheme scheme, int unitID);

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder hier(int hier) {
            this.hier = hier;
            return this;
        }

        public int getOriginalID() {
            return originalID;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public int getHier() {
            return hier;
        }

        public Color getColour() {
            return colour;
        }

        public Date getModified() {
            return modified;
        }

        public int getModifier() {
            return modifier;
        }

        public int getNOccs() {
            return nOccs;
        }

        public void setNOccs(int n) {
            this.nOccs = n;
        }

        public boolean hasAges() {
            return getUage() != null && getLage() != null;
        }

        public String getSortEntry() {
            return name == null ? "" : name.toUpperCase();
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /** A builder of the same kind as this unit (values are copied by Builder.copyOf). */
    abstract Builder toBuilder(SBdb db);
}
