package model3;

import java.awt.Color;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * A well interval interpreted as one unit or a range of units of a stratigraphic scheme (rows of
 * IGD, or IGD_LSTRAT for lithostratigraphy).
 */
public class IGDIntervalZone extends IGDInterval {

    /** Boundary names; boundary type n (1-based) is bnds[n - 1], as Boundary orders them. */
    public static final String[] bnds = {"Conformable", "Probable", "Possible", "Unconformable",
        "Possible unconformity", "Fault", "Possible fault", "Reverse fault"};

    /** Which boundary of a zone a correlation line joins. */
    public enum BoundaryType {
        TOP, BASE
    }

    /**
     * Level names per interval type, with level n at index n - 1. Defaults are filled in at class
     * load, and loadHierNames and updateHierNames replace them type by type.
     */
    private static final Map<Integer, String[]> hierNames = new HashMap<>();

    static {
        setDefaultHierNames();
    }

    private final SBdb db;
    private int hier;
    private int uppZone;
    private int lowZone;
    private String uppInf;
    private String lowInf;
    private boolean qUzone;
    private boolean qLzone;
    private String sep;
    private int topBnd;
    private int baseBnd;
    private int topAnalyst;
    private int baseAnalyst;
    private IGDIntervalZone link;

    IGDIntervalZone(Builder b) {
        super(b.igdType, b.topSample, b.baseSample, b.schID);
        this.db = b.db;
        this.hier = b.hier;
        set(b);
    }

    /** Takes the builder's values (the type and level stay). */
    void set(Builder b) {
        this.hier = b.hier;
        this.topSample = b.topSample;
        this.baseSample = b.baseSample;
        this.schID = b.schID;
        this.uppZone = b.uppZone;
        this.lowZone = b.lowZone;
        this.uppInf = b.uppInf;
        this.lowInf = b.lowInf;
        this.qUzone = b.qUzone;
        this.qLzone = b.qLzone;
        this.sep = b.sep;
        this.topBnd = b.topBnd;
        this.baseBnd = b.baseBnd;
        this.topAnalyst = b.topAnalyst;
        this.baseAnalyst = b.baseAnalyst;
    }

    @Override
    String table() {
        // Lithostratigraphy (type 2) has its own table. Every other zone type shares IGD.
        return igdType == 2 ? "IGD_LSTRAT" : "IGD";
    }

    @Override
    String idColumn() {
        return "igd_id";
    }

    @Override
    String[] columns() {
        // Order must match values() entry for entry.
        return new String[]{"igd_type", "sch_id", "hier", "top_id", "base_id", "upp_zone", "low_zone", "q_uzone", "q_lzone",
            "upp_inf", "low_inf", "sep", "top_bnd", "base_bnd", "top_analyst", "base_analyst"};
    }

    @Override
    Object[] values() {
        // A zone without a base is stored with the top sample as its base. The question flags go
        // in as "Y" or "N".
        return new Object[]{igdType, schID, hier, WellInterp.sampID(topSample), WellInterp.sampID(baseSample == null ? topSample : baseSample),
            uppZone, lowZone, qUzone ? "Y" : "N", qLzone ? "Y" : "N", uppInf, lowInf, sep, topBnd, baseBnd, topAnalyst, baseAnalyst};
    }

    /**
     * Settings of a new or changed zone.
     */
    public static class Builder {
        final SBdb db;
        public final int igdType;
        Sample topSample;
        Sample baseSample;
        int hier;
        int schID;
        int uppZone;
        int lowZone;
        /**
         * Informal names and the separator start empty rather than null, and the setters keep them
         * so.
         */
        String uppInf = "";
        String lowInf = "";
        boolean qUzone;
        boolean qLzone;
        String sep = "";
        /**
         * Boundaries default to 1, which is Conformable.
         */
        int topBnd = 1;
        int baseBnd = 1;
        int topAnalyst;
        int baseAnalyst;

        public Builder(SBdb db, int igdType, Sample topSample, Sample baseSample, int hier, int schID) {
            this.db = db;
            this.igdType = igdType;
            this.topSample = topSample;
            this.baseSample = baseSample;
            this.hier = hier;
            this.schID = schID;
        }

        public static Builder copyOf(IGDIntervalZone z) {
            return copyOf(z, z.topSample, z.baseSample);
        }

        /** A copy of a zone in another scheme (its units are cleared, the informal names kept). */
        public static Builder copyOf(IGDIntervalZone z, int schID) {
            Builder b = copyOf(z);
            // Level, samples, informal names and boundaries carry over. Unit IDs belong to the old
            // scheme, so they are cleared.
            b.schID = schID;
            b.uppZone = 0;
            b.lowZone = 0;
            return b;
        }

        public static Builder copyOf(IGDIntervalZone z, Sample top, Sample base) {
            // The copy stays in the zone's own data model.
            return copyOf(z, z.db, top, base);
        }

        /** A copy of a zone in another data model (a workspace zone stored in the database). */
        static Builder copyOf(IGDIntervalZone z, SBdb db, Sample top, Sample base) {
            // The strings are shared with the zone rather than copied. Java strings are immutable.
            Builder b = new Builder(db, z.igdType, top, base, z.hier, z.schID);
            b.uppZone = z.uppZone;
            b.lowZone = z.lowZone;
            b.uppInf = z.uppInf;
            b.lowInf = z.lowInf;
            b.qUzone = z.qUzone;
            b.qLzone = z.qLzone;
            b.sep = z.sep;
            b.topBnd = z.topBnd;
            b.baseBnd = z.baseBnd;
            b.topAnalyst = z.topAnalyst;
            b.baseAnalyst = z.baseAnalyst;
            return b;
        }

        public Builder topAnalyst(int id) { this.topAnalyst = id; return this; }
        public Builder baseAnalyst(int id) { this.baseAnalyst = id; return this; }
        public Builder topBnd(int bnd) { this.topBnd = bnd; return this; }
        public Builder baseBnd(int bnd) { this.baseBnd = bnd; return this; }
        public Builder uppZone(int unitID) { this.uppZone = unitID; return this; }
        public Builder lowZone(int unitID) { this.lowZone = unitID; return this; }
        public Builder uppInf(String s) { this.uppInf = s == null ? "" : s; return this; }
        public Builder lowInf(String s) { this.lowInf = s == null ? "" : s; return this; }
        public Builder qUzone(boolean q) { this.qUzone = q; return this; }
        public Builder qLzone(boolean q) { this.qLzone = q; return this; }
        public Builder sep(String s) { this.sep = s == null ? "" : s; return this; }
        public Builder samples(Sample top, Sample base) { this.topSample = top; this.baseSample = base; return this; }

        /** Sets the upper and lower units; a missing lower unit makes a single-unit interval. */
        public Builder zones(IGDUnitBase upper, IGDUnitBase lower) {
            this.uppZone = upper == null ? 0 : upper.getUnitID();
            // A null lower unit sets lowZone to 0 but leaves any earlier lowInf in place.
            this.lowZone = lower == null ? 0 : lower.getUnitID();
            // An informal name already set is kept. The unit's name only fills an empty one.
            if (upper != null && (uppInf == null || uppInf.isEmpty())) {
                uppInf = upper.getName();
            }
            // The same unit passed twice fills no lower name, so the zone reads as a single unit.
            if (lower != null && lower != upper && (lowInf == null || lowInf.isEmpty())) {
                lowInf = lower.getName();
            }
            return this;
        }

        public Sample getTopSample() { return topSample; }
        public Sample getBaseSample() { return baseSample; }
        public int getSchID() { return schID; }
        public int getUppZone() { return uppZone; }
        public int getLowZone() { return lowZone; }
        public int getHier() { return hier; }
    }

    // ---- hierarchy names (IGD_DEF) ----

    private static void setDefaultHierNames() {
        hierNames.put(3, new String[]{"Erathem", "System", "Series", "Stage", "Substage"});
        hierNames.put(2, new String[]{"Group", "Formation", "Member", "Bed"});
        hierNames.put(4, new String[]{"Zone", "Subzone"});
        hierNames.put(10, new String[]{"Sequence"});
        hierNames.put(26, new String[]{"Superchron", "Chron", "Subchron"});
    }

    /** Reads the hierarchy level names of every interval type from IGD_DEF. */
    public static void loadHierNames(SBdb db) throws SQLException {
        Map<Integer, java.util.TreeMap<Integer, String>> read = new HashMap<>();
        String sql = "SELECT igd_type, hier, hier_name FROM " + db.DBTableName("IGD_DEF") + " ORDER BY igd_type, hier";
        // All rows are read before the lock is taken, so it is held only while the map is updated.
        try (PreparedStatement ps = db.getDatabase().prepareStatement(sql); ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                // The TreeMap orders by level number, but gaps collapse, e.g. levels 1, 2 and 4
                // become three names with the third at level 3.
                read.computeIfAbsent(rs.getInt(1), k -> new java.util.TreeMap<>()).put(rs.getInt(2), rs.getString(3));
            }
        }
        synchronized (hierNames) {
            // Only types present in IGD_DEF are replaced. Other types keep what they had, such as
            // the defaults.
            for (Map.Entry<Integer, java.util.TreeMap<Integer, String>> e : read.entrySet()) {
                hierNames.put(e.getKey(), e.getValue().values().toArray(new String[0]));
            }
        }
    }

    /** Replaces the hierarchy level names of the given types in IGD_DEF and in memory. */
    public static void updateHierNames(SBdb db, HashMap<Integer, String[]> names) throws SQLException {
        for (Map.Entry<Integer, String[]> e : names.entrySet()) {
            // All rows of the type are deleted first. The names are then written numbered from 1
            // in array order.
            InterpSql.delete(db, "IGD_DEF", InterpSql.cols("igd_type"), e.getKey());
            String[] n = e.getValue();
            for (int i = 0; i < n.length; i++) {
                InterpSql.insert(db, "IGD_DEF", InterpSql.cols("igd_type", "hier", "hier_name"), e.getKey(), i + 1, n[i]);
            }
            // A copy is stored, so later changes to the caller's array do not reach the map.
            hierNames.put(e.getKey(), n.clone());
        }
    }

    public static String[] getHierNames(int igdType) {
        String[] n = hierNames.get(igdType);
        // A copy, so callers cannot change the stored names. An unknown type gives an empty array.
        return n == null ? new String[0] : n.clone();
    }

    public static String[] getHierNames(Integer igdType) {
        return getHierNames(igdType.intValue());
    }

    /** Name of hierarchy level hier (1-based) of a type; "" when there is none. */
    public static String getHierName(int igdType, int hier) {
        String[] n = hierNames.get(igdType);
        if (n == null || hier < 1 || hier > n.length) {
            return "";
        }
        return n[hier - 1];
    }

    /**
     * Number of hierarchy levels of a type. With named true, only the levels that have a name
     * count.
     */
    public static int getNHier(int igdType, boolean named) {
        String[] n = hierNames.get(igdType);
        if (n == null) {
            return 0;
        }
        if (!named) {
            return n.length;
        }
        int count = 0;
        for (String s : n) {
            // Null and empty names are not counted, e.g. {"Zone", ""} gives 1.
            if (s != null && !s.isEmpty()) {
                count++;
            }
        }
        return count;
    }

    /** Level number of a level name, or 0 (or 1 with defaultFirst) when not found. */
    public static int getHierNumber(int igdType, String name, boolean defaultFirst) {
        String[] n = hierNames.get(igdType);
        if (n != null && name != null) {
            for (int i = 0; i < n.length; i++) {
                // Case is ignored and the first match wins.
                if (name.equalsIgnoreCase(n[i])) {
                    return i + 1;
                }
            }
        }
        return defaultFirst ? 1 : 0;
    }

    /** The level new intervals of a type get: the lowest level, e.g. stage for chronostratigraphy. */
    public static int getDefaultHier(int igdType) throws util.SBException {
        // A type with no entry, not even a default, has no level to give.
        if (!hierNames.containsKey(igdType)) {
            throw new util.SBException("No unit levels for interval type " + igdType);
        }
        switch (igdType) {
            case 3:
                // Level 4, capped at the number of levels and at least 1: the five default names
                // give 4 (Stage), and a three-name list gives 3.
                return Math.min(4, Math.max(1, getNHier(3, false)));
            case 2:
                // Level 2 on the same terms, e.g. Formation in the default names.
                return Math.min(2, Math.max(1, getNHier(2, false)));
            default:
                return 1;
        }
    }

    /** Name of boundary type bnd (1-based). */
    public static String getBoundary(int bnd) {
        return bnd >= 1 && bnd <= bnds.length ? bnds[bnd - 1] : "";
    }

    /** Boundary type (1-based) of a boundary name; 1 (conformable) when unknown. */
    public static int getBoundaryTypeFromString(String name) {
        for (int i = 0; i < bnds.length; i++) {
            // A null name matches nothing and so gives 1.
            if (bnds[i].equalsIgnoreCase(name)) {
                return i + 1;
            }
        }
        return 1;
    }

    // ---- values ----

    SBdb getDatabase() {
        return db;
    }

    public int getHier() {
        return hier;
    }

    public String getHierString() {
        return getHierName(igdType, hier);
    }

    public int getUppZone() {
        return uppZone;
    }

    public int getLowZone() {
        return lowZone;
    }

    /** Moves the zone (in memory) to another scheme, e.g. when a workspace scheme is matched. */
    public void setSchID(int schID) {
        // Unit IDs are left as they are. copyOf(z, schID) clears them instead.
        this.schID = schID;
    }

    public void setUppInf(String uppInf) {
        this.uppInf = uppInf;
    }

    public void setLowInf(String lowInf) {
        this.lowInf = lowInf;
    }

    public void setHier(int hier) {
        this.hier = hier;
    }

    public void setUppZone(int unitID) {
        this.uppZone = unitID;
    }

    public void setLowZone(int unitID) {
        this.lowZone = unitID;
    }

    public String getUppInf() {
        return uppInf;
    }

    public String getLowInf() {
        return lowInf;
    }

    public boolean getQUzone() {
        return qUzone;
    }

    public boolean getQLzone() {
        return qLzone;
    }

    public String getSep() {
        return sep;
    }

    public int getTopBndInt() {
        return topBnd;
    }

    public int getBaseBndInt() {
        return baseBnd;
    }

    public String getTopBnd() {
        return getBoundary(topBnd);
    }

    public String getBaseBnd() {
        return getBoundary(baseBnd);
    }

    public int getTopAnalyst() {
        return topAnalyst;
    }

    public int getBaseAnalyst() {
        return baseAnalyst;
    }

    public String getTopAnalystString() {
        return analystName(topAnalyst);
    }

    public String getBaseAnalystString() {
        return analystName(baseAnalyst);
    }

    private String analystName(int id) {
        return userName(db, id, false);
    }

    public String getModifierAbr() {
        return userName(db, modifier, true);
    }

    /** A zone whose top and base are the same sample. */
    public boolean isSpotZone() {
        // Compared by identity, not depth: two different Sample objects at the same depth are not
        // a spot zone.
        return baseSample == null || baseSample == topSample;
    }

    /** The zone's name, e.g. "?A - B" for a questionable upper unit A to lower unit B. */
    public String getNameString() {
        StringBuilder sb = new StringBuilder();
        if (qUzone) {
            sb.append('?');
        }
        sb.append(uppInf == null ? "" : uppInf);
        // The separator and lower name appear only when there is a lower name, and qLzone is
        // ignored otherwise. The separator is always padded with spaces, so an empty one gives two
        // spaces.
        if (lowInf != null && !lowInf.isEmpty()) {
            sb.append(' ').append(sep == null ? "" : sep).append(' ');
            if (qLzone) {
                sb.append('?');
            }
            sb.append(lowInf);
        }
        return sb.toString();
    }

    /** The database zone a workspace zone is stored as, or null. */
    public IGDIntervalZone getLink() {
        return link;
    }

    /** Links a workspace zone to the database zone it is stored as; its status follows. */
    public void setLink(IGDIntervalZone link) {
        this.link = link;
        // A null link marks the zone NOTSTORED and any other link marks it STORED. The conflict
        // reason is cleared either way.
        setStatus(link == null ? util.status.SbugsStatus.NOTSTORED : util.status.SbugsStatus.STORED, null);
    }

    /** The data model the zone belongs to. */
    SBdb db() {
        return db;
    }

    IGDScheme scheme() {
        // No data model, or a scheme ID of 0 or below, means no scheme.
        if (db == null || schID <= 0) {
            return null;
        }
        return db.findIGDScheme(schID);
    }

    public String getSchemeName() {
        IGDScheme s = scheme();
        return s == null ? "" : s.getName();
    }

    /** Scheme name; with withType the interval type is added, with withHier the level. */
    public String getSchemeName(boolean withType, boolean withHier) {
        String s = getSchemeName();
        if (withType) {
            // E.g. "Chronostratigraphy: Name (Stage)". Without a scheme name only the type is
            // shown.
            s = getIGDName(igdType) + (s.isEmpty() ? "" : ": " + s);
        }
        if (withHier) {
            // An unknown level still adds " ()".
            s = s + " (" + getHierString() + ")";
        }
        return s;
    }

    /** Upper unit; with linked true the unit that a workspace unit is linked to. */
    public IGDUnit getUppUnit(boolean linked) throws java.sql.SQLException {
        return unit(uppZone, linked);
    }

    public IGDUnit getLowUnit(boolean linked) throws java.sql.SQLException {
        // Without a lower unit the upper one is used, so a single-unit zone gives the same unit
        // twice.
        return unit(lowZone > 0 ? lowZone : uppZone, linked);
    }

    private IGDUnit unit(int unitID, boolean linked) throws java.sql.SQLException {
        IGDScheme s = scheme();
        if (s == null || unitID <= 0) {
            return null;
        }
        IGDUnitBase u = s.findUnitBase(unitID);
        // Only one link step is followed.
        if (linked && u != null && u.getLink() != null) {
            u = u.getLink();
        }
        // A unit base that is not an IGDUnit gives null.
        return u instanceof IGDUnit ? (IGDUnit) u : null;
    }

    /** Colour of the upper (or lower) unit, or null when the zone has no unit. */
    public Color getUnitColour(boolean upper) {
        IGDScheme s = scheme();
        if (s == null) {
            return null;
        }
        // For the lower colour, the upper unit is used when there is no lower one.
        IGDUnitBase u = s.unitOf(upper || lowZone <= 0 ? uppZone : lowZone);
        return u == null ? null : u.getColour();
    }

    /** Names of the units that the zone's units are linked to. */
    public String getLinkString() {
        try {
            IGDUnit u = getUppUnit(true);
            IGDUnit l = getLowUnit(true);
            if (u == null) {
                return "";
            }
            // The lower name is left out when it is the same unit object as the upper.
            return l == null || l == u ? u.getName() : u.getName() + " - " + l.getName();
        } catch (java.sql.SQLException e) {
            // A database error is shown in place of the names rather than thrown.
            return e.getMessage();
        }
    }

    @Override
    public String toString() {
        return getNameString();
    }
}
