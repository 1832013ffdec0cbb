/*
 * Models one stratigraphic scheme: a header row plus lists of units and, for sequence schemes,
 * surfaces. It reads and writes them through InterpSql when the database is connected, and keeps
 * them only in memory otherwise. The units and surfaces are loaded lazily and once; every finder
 * and mutator triggers the load first, so the lists are filled before use. On load, units get
 * their referenced ages recomputed by level and are then sorted by IGDUnitBase.AGE_ORDER. update
 * replaces header, units and surfaces in one pass. Other methods count or relink the well
 * intervals that point at the scheme, match a workspace scheme to database schemes by unit names,
 * and check lists of builders before they are stored.
 */
package model3;

import com.stratadata.model3.Discipline;
import java.awt.Color;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Set;
import util.InvalidFieldException;
import util.SBException;

/**
 * A stratigraphic scheme (row of IGD_SCH) of one interval type: its units (IGD_DICT or
 * IGD_DICT_LSTRAT) and, for sequence schemes, its surfaces (SURFACE). Units are kept in age order
 * (youngest first, higher levels before their subdivisions).
 */
@SuppressWarnings("deprecation")
public class IGDScheme extends Observable implements Comparable<IGDScheme>, SBRestrictable {

    public static final Color CONFLICT = util.status.SbugsStatus.CONFLICT;

    /** Kind of sequence scheme. */
    public enum SequenceType {
        /**
         * The constant order is the stored code: sqType reads values()[n] and storeDetails writes
         * ordinal(), so reordering these constants would change the meaning of stored sq_type
         * values.
         */
        DEPOSITIONAL("Depositional"), GENETIC("Genetic");

        private final String text;

        SequenceType(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    /** Sorts unit builders by level, so that higher units are stored before their subdivisions. */
    public static class UnitHierComparator implements Comparator<IGDUnitClass> {
        @Override
        public int compare(IGDUnitClass a, IGDUnitClass b) {
            // Ascending by hier, so level 1 sorts before level 2. resolveDerivedAges, update and
            // copyTo rely on this to handle referenced higher units before the units that refer to
            // them.
            return Integer.compare(a.getHier(), b.getHier());
        }
    }

    /** Informal name used in well intervals of this scheme without a unit. */
    public static class UnlinkedInterval {
        /**
         * Public and mutable; the linkInformal methods use it as the exact value to match in the
         * upp_inf and low_inf columns.
         */
        public String informalName;
        private final Integer matchingUnitID;
        /**
         * Sum of the upper and lower informal-name counts that getUnlinkedIntervals merged for
         * this name.
         */
        private final int occs;

        UnlinkedInterval(String informalName, Integer matchingUnitID, int occs) {
            this.informalName = informalName;
            this.matchingUnitID = matchingUnitID;
            this.occs = occs;
        }

        /** Id of the scheme unit of the same name, or null. */
        public Integer getMatchingUnitID() {
            return matchingUnitID;
        }

        public int getOccs() {
            return occs;
        }
    }

    /** A database scheme that matches names of a workspace scheme. */
    public static class MatchSchemes {
        private final IGDScheme scheme;
        /**
         * Count of searched names found in the scheme. A name that occurs several times in the
         * search list counts once per occurrence.
         */
        private final int nMatches;
        /**
         * Number of non-empty informal names searched, counting repeats; zero when no intervals
         * were given.
         */
        private final int nInformal;
        /**
         * Distinct informal names, compared after upper-casing, so "Sand" and "SAND" count once.
         */
        private final int nUniqueInformal;

        MatchSchemes(IGDScheme scheme, int nMatches, int nInformal, int nUniqueInformal) {
            this.scheme = scheme;
            this.nMatches = nMatches;
            this.nInformal = nInformal;
            this.nUniqueInformal = nUniqueInformal;
        }

        public IGDScheme getScheme() {
            return scheme;
        }

        public int getNMatches() {
            return nMatches;
        }

        public int getNInformal() {
            return nInformal;
        }

        public int getnUniqiueInformal() {
            return nUniqueInformal;
        }
    }

    /** Ids of schemes made in a workspace (no database). */
    private static int nextWorkspaceID = 1;

    private final SBdb db;
    /**
     * Zero or negative until storeDetails assigns an id. Many methods read a value of 0 or less as
     * "not stored" and then skip the database.
     */
    private int schID;
    private final int igdType;
    private String name;
    private String comments;
    private Discipline disc;
    private SequenceType sqType;
    private int parentSchID;
    private boolean archived;
    private int creator;
    private Date created;
    private int modifier;
    private Date modified;
    /**
     * Null means not yet loaded, while an empty list means loaded with no units. loadUnits depends
     * on this difference to read only once.
     */
    private List<IGDUnitBase> units;
    private List<Surface> surfaces;
    /**
     * The database scheme this workspace scheme is matched to. Set by setLink, and by copyTo to
     * the source scheme.
     */
    private IGDScheme link;
    private Color status;

    public IGDScheme(SBdb db, int igdType, String name, String comments, Discipline disc, SequenceType sqType, int parentSchID) {
        this.db = db;
        this.igdType = igdType;
        this.name = name;
        this.comments = comments;
        this.disc = disc;
        this.sqType = sqType;
        this.parentSchID = parentSchID;
    }

    /** A scheme read from a row of IGD_SCH. */
    IGDScheme(SBdb db, ResultSet rs) throws SQLException {
        // JDBC getInt reads a NULL parent as 0. sq_type is read with getObject so that a NULL
        // stays a null sequence type.
        this(db, rs.getInt("igd_type"), rs.getString("sch_name"), rs.getString("comments"),
                discipline(rs.getString("disc")), sqType(rs.getObject("sq_type")), rs.getInt("parent"));
        this.schID = rs.getInt("sch_id");
        this.archived = rs.getBoolean("archived");
        this.creator = rs.getInt("creator");
        this.created = InterpSql.date(rs.getTimestamp("created"));
        this.modifier = rs.getInt("modifier");
        this.modified = InterpSql.date(rs.getTimestamp("modified"));
    }

    static Discipline discipline(String c) {
        // Only the first character is compared with each discipline's getChar, and the rest of the
        // string is ignored. An empty, null or unknown code gives null.
        if (c == null || c.isEmpty()) {
            return null;
        }
        for (Discipline d : Discipline.values()) {
            if (d.getChar() == c.charAt(0)) {
                return d;
            }
        }
        return null;
    }

    private static SequenceType sqType(Object o) {
        // The stored number is used as an ordinal; a value outside 0 to 1 throws
        // ArrayIndexOutOfBoundsException. The cast to Number accepts whichever numeric type the
        // driver returns.
        return o == null ? null : SequenceType.values()[((Number) o).intValue()];
    }

    // ---- header ----

    public SBdb getDatabase() {
        return db;
    }

    public int getID() {
        return schID;
    }

    public int getIGDType() {
        return igdType;
    }

    public String getName() {
        return name;
    }

    public String getComments() {
        return comments == null ? "" : comments;
    }

    public Discipline getDiscipline() {
        return disc;
    }

    public SequenceType getSqType() {
        return sqType;
    }

    public boolean isSequence() {
        // Type 10 marks a sequence scheme; only these have surfaces and picks, and copyToSequence
        // creates this type.
        return igdType == 10;
    }

    public int getParentSchID() {
        return parentSchID;
    }

    public boolean isArchived() {
        return archived;
    }

    public void setArchived(boolean archived) throws SQLException {
        this.archived = archived;
        // An unstored or disconnected scheme only changes the field, so the flag is lost unless
        // the header is stored later.
        if (schID > 0 && db.isConnected()) {
            InterpSql.update(db, "IGD_SCH", InterpSql.cols("archived"), new Object[]{archived}, InterpSql.cols("sch_id"), schID);
        }
    }

    public int getCreator() {
        return creator;
    }

    public Date getCreated() {
        return created;
    }

    public int getModifier() {
        return modifier;
    }

    public Date getModified() {
        return modified;
    }

    public IGDScheme getLink() {
        return link;
    }

    /** Links this (workspace) scheme to a database scheme, whose units are read for matching, and its units to those of the same name. */
    public void setLink(IGDScheme link) throws SQLException {
        if (link != null) {
            // The linked scheme's units are read first, so a read failure throws before the link
            // field changes.
            link.loadUnits();
        }
        this.link = link;
        // With a null link, this clears the link of every unit.
        linkUnits();
    }

    public Color getStatus() {
        return status;
    }

    public void setStatus(Color status) {
        this.status = status;
    }

    /** Sets the match status: stored when linked to a database scheme, otherwise not stored. */
    public void updateStatus() {
        status = link == null ? util.status.SbugsStatus.NOTSTORED : util.status.SbugsStatus.STORED;
    }



    /** Stores the scheme's header: a new row for a new scheme, else an update. */
    public void storeDetails() throws SQLException {
        // With no connection, a new scheme takes the next value of a static counter shared by all
        // schemes in the JVM. For example, the first two new workspace schemes get 1 and 2. A
        // scheme that already has an id keeps it and stores nothing.
        if (!db.isConnected()) {
            if (schID <= 0) {
                schID = nextWorkspaceID++;
            }
            return;
        }
        String[] cols = InterpSql.cols("igd_type", "sch_name", "comments", "disc", "sq_type", "parent", "archived", "modifier", "modified");
        // Modifier and modified are stamped on every store, for updates as well as inserts.
        modifier = db.getUserID();
        modified = new Date();
        // The discipline is stored as its single character and the sequence type as its ordinal,
        // the forms that discipline() and sqType() read back.
        Object[] vals = {igdType, name, comments, disc == null ? null : String.valueOf(disc.getChar()),
            sqType == null ? null : sqType.ordinal(), parentSchID, archived, modifier, modified};
        // A new row also needs creator and created, both equal to this store's user and time. The
        // nine update columns therefore grow to eleven for the insert.
        if (schID <= 0) {
            creator = modifier;
            created = modified;
            String[] all = new String[cols.length + 2];
            System.arraycopy(cols, 0, all, 0, cols.length);
            all[cols.length] = "creator";
            all[cols.length + 1] = "created";
            Object[] allVals = new Object[vals.length + 2];
            System.arraycopy(vals, 0, allVals, 0, vals.length);
            allVals[vals.length] = creator;
            allVals[vals.length + 1] = created;
            // The id returned by the insert becomes the scheme id, so later unit and surface
            // stores can use it as sch_id.
            schID = InterpSql.insert(db, "IGD_SCH", all, allVals);
        } else {
            InterpSql.update(db, "IGD_SCH", cols, vals, InterpSql.cols("sch_id"), schID);
        }
    }

    // ---- units ----

    private String unitTable() {
        // Type 2 (lithostratigraphic) units live in their own table; every other type uses
        // IGD_DICT.
        return igdType == 2 ? "IGD_DICT_LSTRAT" : "IGD_DICT";
    }

    /** Reads the scheme's units (once; a workspace scheme keeps the units added to it). */
    public void loadUnits() throws SQLException {
        // A non-null list means the units were loaded already. A workspace scheme therefore keeps
        // the units added in memory and is never re-read.
        if (units != null) {
            return;
        }
        units = new ArrayList<>();
        // An unstored or disconnected scheme starts with an empty list, so later addUnit calls
        // collect units in memory.
        if (schID <= 0 || db == null || !db.isConnected()) {
            return;
        }
        String sql = "SELECT * FROM " + db.DBTableName(unitTable()) + " WHERE sch_id=?";
        try (PreparedStatement ps = db.getDatabase().prepareStatement(sql)) {
            ps.setInt(1, schID);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    units.add(readUnit(rs));
                }
            }
        }
        // Derived ages are recomputed before sorting, so the age order sees the ages taken from
        // reference units.
        resolveDerivedAges();
        sortUnits();
    }

    /**
     * Builds a unit of the class chosen by igdType: LithostratUnit for 2, Chron for 26, IGDUnit
     * otherwise. Each class reads its own columns. The modifier stamp is read the same way for all
     * three.
     */
    private IGDUnitBase readUnit(ResultSet rs) throws SQLException {
        int id = rs.getInt("unit_id");
        IGDUnitBase u;
        if (igdType == 2) {
            LithostratUnit.Builder b = new LithostratUnit.Builder(db);
            b.name(rs.getString("unit_name")).hier(rs.getInt("hier"));
            b.abr(rs.getString("abr")).colour(InterpSql.colour(rs, "colour"));
            b.age(new double[]{rs.getDouble("age1"), rs.getDouble("age2"), rs.getDouble("age3"), rs.getDouble("age4")});
            b.x(new float[]{rs.getFloat("x1"), rs.getFloat("x2"), rs.getFloat("x3"), rs.getFloat("x4")});
            b.bnd(true, com.stratadata.model3.scheme.Boundary.getBnd(rs.getInt("u_bnd")));
            b.bnd(false, com.stratadata.model3.scheme.Boundary.getBnd(rs.getInt("l_bnd")));
            b.WBnd(com.stratadata.model3.scheme.UnitEWBoundary.get(rs.getInt("w_bnd")));
            b.EBnd(com.stratadata.model3.scheme.UnitEWBoundary.get(rs.getInt("e_bnd")));
            int lithID = rs.getInt("lith_id");
            // A NULL lith_id reads as 0, so wasNull is checked; a lithology is looked up only when
            // the column holds a value.
            if (!rs.wasNull()) {
                try {
                    b.lithology(db.getLithdesc().getLithology(lithID));
                } catch (Exception e) {
                    // lithology dictionary not available: unit shown without lithology
                }
            }
            u = b.build(this, id);
        } else if (igdType == 26) {
            Chron.Builder b = new Chron.Builder(db);
            b.name(rs.getString("unit_name")).hier(rs.getInt("hier"));
            b.polarity(Chron.Polarity.get(rs.getInt("polarity")));
            b.uAge(InterpSql.getDouble(rs, "u_age")).lAge(InterpSql.getDouble(rs, "l_age"));
            b.colour = InterpSql.colour(rs, "colour");
            u = b.build(this, id);
        } else {
            IGDUnit.Builder b = new IGDUnit.Builder(db);
            b.name(rs.getString("unit_name")).hier(rs.getInt("hier"));
            b.abr(rs.getString("abr")).comments(rs.getString("comments")).colour(InterpSql.colour(rs, "colour"));
            com.stratadata.model3.scheme.Confidence uc = com.stratadata.model3.scheme.Confidence.getConfidence(rs.getInt("u_conf"));
            com.stratadata.model3.scheme.Confidence lc = com.stratadata.model3.scheme.Confidence.getConfidence(rs.getInt("l_conf"));
            // Each bound keeps its reference unit id, percentage, stored age and confidence.
            // resolveDerivedAges later recomputes the age when the reference id is set.
            b.age(true, new IGDAge(rs.getInt("u_age_ref"), rs.getInt("u_pct"), InterpSql.getDouble(rs, "u_age"), uc));
            b.age(false, new IGDAge(rs.getInt("l_age_ref"), rs.getInt("l_pct"), InterpSql.getDouble(rs, "l_age"), lc));
            u = b.build(this, id);
        }
        u.modifier = rs.getInt("modifier");
        u.modified = InterpSql.date(rs.getTimestamp("modified"));
        return u;
    }

    /** Recomputes ages derived from other units (reference units first by level). */
    private void resolveDerivedAges() {
        // Works on a copy sorted by level, so the age order of units is left untouched. Reference
        // units of a higher level (lower hier) are recomputed before the units that refer to them.
        List<IGDUnitBase> byHier = new ArrayList<>(units);
        byHier.sort(new UnitHierComparator());
        for (IGDUnitBase u : byHier) {
            if (u instanceof IGDUnit unit) {
                for (boolean upper : new boolean[]{true, false}) {
                    IGDAge a = unit.getIGDAge(upper);
                    // A reference id of 0 or less marks a fixed age, which is left as read. A
                    // reference id missing from the scheme also keeps the stored age.
                    if (a.getRefID() > 0) {
                        IGDUnitBase ref = find(a.getRefID());
                        if (ref != null) {
                            // The age is computed from the reference unit and then copied into the
                            // unit's own uAge or lAge field, which the finders and sorting read.
                            a.calcAge(ref);
                            if (upper) {
                                unit.uAge = a.getAge();
                            } else {
                                unit.lAge = a.getAge();
                            }
                        }
                    }
                }
            }
        }
    }

    private void sortUnits() {
        units.sort(IGDUnitBase.AGE_ORDER);
    }

    /**
     * Linear search by id that returns null when absent. It does not load, so units must already
     * be loaded; the callers here call loadUnits or findUnitBase first.
     */
    private IGDUnitBase find(int unitID) {
        for (IGDUnitBase u : units) {
            if (u.getUnitID() == unitID) {
                return u;
            }
        }
        return null;
    }

    /** All units, in age order. */
    public List<IGDUnitBase> getUnitBases() {
        // A read error becomes an unchecked IllegalStateException, so callers of this method need
        // not handle SQLException.
        try {
            loadUnits();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        // A read-only view of the live list, so units added or removed later show through it.
        return Collections.unmodifiableList(units);
    }

    /** The units of a non-lithostratigraphic, non-chron scheme. */
    public List<IGDUnit> getUnits() throws SQLException {
        loadUnits();
        // Builds a new list on each call. Lithostratigraphic and chron units are left out.
        List<IGDUnit> list = new ArrayList<>();
        for (IGDUnitBase u : units) {
            if (u instanceof IGDUnit iu) {
                list.add(iu);
            }
        }
        return list;
    }

    /** As getUnits, for callers that cannot handle SQLException: an error reads as no units. */
    public List<IGDUnit> getUnitsX() {
        // A read error is rethrown as IllegalStateException rather than giving an empty list.
        try {
            return getUnits();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public List<LithostratUnit> getLithostratUnits() throws SQLException {
        loadUnits();
        List<LithostratUnit> list = new ArrayList<>();
        for (IGDUnitBase u : units) {
            if (u instanceof LithostratUnit lu) {
                list.add(lu);
            }
        }
        return list;
    }

    public IGDUnitBase findUnitBase(int unitID) throws SQLException {
        loadUnits();
        return find(unitID);
    }

    /** As findUnitBase(int), for the model's own lookups: a read error becomes an IllegalStateException. */
    IGDUnitBase unitOf(int unitID) {
        try {
            return findUnitBase(unitID);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Names are compared ignoring case, and the first match in age order wins. A null name returns
     * null after the units are loaded.
     */
    public IGDUnitBase findUnitBase(String unitName) throws SQLException {
        loadUnits();
        if (unitName == null) {
            return null;
        }
        for (IGDUnitBase u : units) {
            if (unitName.equalsIgnoreCase(u.getName())) {
                return u;
            }
        }
        return null;
    }

    public IGDUnit findUnit(int unitID) throws SQLException {
        loadUnits();
        IGDUnitBase u = findUnitBase(unitID);
        return u instanceof IGDUnit iu ? iu : null;
    }

    public IGDUnit findUnit(String unitName) throws SQLException {
        IGDUnitBase u = findUnitBase(unitName);
        return u instanceof IGDUnit iu ? iu : null;
    }

    /**
     * The unit at level hier that contains a unit: the unit of that level whose age range holds
     * the unit's range, the nearest such unit above it in the age order otherwise.
     */
    public IGDUnitBase getHigherUnit(IGDUnitBase unit, int hier) throws SQLException {
        loadUnits();
        // Returns null for a null unit, or when hier is not above the unit's level. Asking for the
        // unit's own level also gives null.
        if (unit == null || hier >= unit.getHier()) {
            return null;
        }
        IGDUnitBase best = null;
        for (IGDUnitBase u : units) {
            // The scan stops at the unit itself, found by identity. best is then the last unit of
            // the wanted level that comes before it in age order. If the unit is not in this list,
            // best is the last unit of that level in the whole list.
            if (u == unit) {
                break;
            }
            if (u.getHier() == hier) {
                best = u;
            }
        }
        // An age container takes precedence over best. For example, a level 3 unit dated 10 to 12
        // sits in a level 2 unit dated 5 to 20, because 5 <= 10 and 20 >= 12. When the unit has no
        // base age, its top age stands in for the base. The 1e-9 allows for rounding at shared
        // boundaries.
        if (unit.getUage() != null) {
            for (IGDUnitBase u : units) {
                if (u.getHier() == hier && u.getUage() != null && u.getLage() != null
                        && u.getUage() <= unit.getUage() + 1e-9 && u.getLage() >= (unit.getLage() == null ? unit.getUage() : unit.getLage()) - 1e-9) {
                    return u;
                }
            }
        }
        return best;
    }

    /** Youngest age of the scheme's units (0 when none is dated). */
    public double getMinAge() throws SQLException {
        loadUnits();
        Double min = null;
        for (IGDUnitBase u : units) {
            if (u.getUage() != null && (min == null || u.getUage() < min)) {
                min = u.getUage();
            }
        }
        // Returns 0 when no unit has an upper age, which cannot be told apart from a youngest age
        // of 0.
        return min == null ? 0 : min;
    }

    /** Oldest age of the scheme's units (0 when none is dated). */
    public double getMaxAge() throws SQLException {
        loadUnits();
        Double max = null;
        for (IGDUnitBase u : units) {
            if (u.getLage() != null && (max == null || u.getLage() > max)) {
                max = u.getLage();
            }
        }
        // Returns 0 when no unit has a base age.
        return max == null ? 0 : max;
    }

    /** Checks new units: each needs a name, names are unique, levels start at 1. */
    public static void checkSchemeUnits(List<? extends IGDUnitBase.Builder> units) throws InvalidFieldException {
        Set<String> names = new HashSet<>();
        for (IGDUnitBase.Builder b : units) {
            if (b.getName() == null || b.getName().trim().isEmpty()) {
                throw new InvalidFieldException("Every unit must have a name.");
            }
            // Names are trimmed and upper-cased before comparing, so "Alpha " and "ALPHA" count as
            // the same name.
            if (!names.add(b.getName().trim().toUpperCase())) {
                throw new InvalidFieldException("Unit name '" + b.getName() + "' is used more than once.");
            }
            // A level below 1 is reported as a missing unit type.
            if (b.getHier() < 1) {
                throw new InvalidFieldException("Unit '" + b.getName() + "' has no unit type.");
            }
            // Only checked when both ages are set. Equal top and base ages are allowed; an upper
            // age above the lower age is rejected.
            if (b.getUage() != null && b.getLage() != null && b.getUage() > b.getLage()) {
                throw new InvalidFieldException("Unit '" + b.getName() + "' is older at its top than at its base.");
            }
        }
    }

    /** Checks new surfaces: each needs a name and names are unique. */
    public static void checkSchemeSurfaces(List<Surface.Builder> surfaces) throws InvalidFieldException {
        Set<String> names = new HashSet<>();
        for (Surface.Builder b : surfaces) {
            if (b.getName() == null || b.getName().trim().isEmpty()) {
                throw new InvalidFieldException("Every surface must have a name.");
            }
            // Names are trimmed and upper-cased before comparing, so they clash regardless of
            // spaces and case.
            if (!names.add(b.getName().trim().toUpperCase())) {
                throw new InvalidFieldException("Surface name '" + b.getName() + "' is used more than once.");
            }
        }
    }

    /**
     * Checks that child schemes still find the units they derive ages from: a unit referred to by
     * a child scheme may not be deleted.
     */
    public void checkChildSchemes(List<? extends IGDUnitBase.Builder> newUnits) throws SQLException, InvalidFieldException {
        // Returns without checking when there is no connection.
        if (!db.isConnected()) { // a workspace scheme has no child schemes
            return;
        }
        // Builders made from stored units carry those units' ids. New builders carry another
        // original id, 0 in the builders that copyUnits makes.
        Set<Integer> kept = new HashSet<>();
        for (IGDUnitBase.Builder b : newUnits) {
            kept.add(b.getOriginalID());
        }
        // Reads both age-reference ids of every unit in every scheme whose parent is this scheme.
        // Columns 1 and 2 are the upper and lower references, and column 3 is the child scheme
        // name.
        String sql = "SELECT DISTINCT d.u_age_ref, d.l_age_ref, s.sch_name FROM " + db.DBTableName("IGD_DICT") + " d, "
                + db.DBTableName("IGD_SCH") + " s WHERE s.parent=? AND d.sch_id=s.sch_id";
        try (PreparedStatement ps = db.getDatabase().prepareStatement(sql)) {
            ps.setInt(1, schID);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    for (int i = 1; i <= 2; i++) {
                        int ref = rs.getInt(i);
                        // A reference counts only when it names one of this scheme's units that is
                        // absent from the new builders. find does not load, so this scheme's units
                        // must be loaded before the call.
                        if (ref > 0 && find(ref) != null && !kept.contains(ref)) {
                            throw new InvalidFieldException("Unit '" + find(ref) + "' is used for ages in child scheme '"
                                    + rs.getString(3) + "'.");
                        }
                    }
                }
            }
        }
    }

    /** False when a unit left out of the new units is used in well intervals. */
    public boolean checkDeletedUnits(List<? extends IGDUnitBase.Builder> newUnits) throws SQLException {
        loadUnits();
        Set<Integer> kept = new HashSet<>();
        for (IGDUnitBase.Builder b : newUnits) {
            kept.add(b.getOriginalID());
        }
        for (IGDUnitBase u : units) {
            // A unit missing from the new builders blocks the edit when getNoccs(true) is
            // positive. With no current units, the result is true.
            if (!kept.contains(u.getUnitID()) && u.getNoccs(true) > 0) {
                return false;
            }
        }
        return true;
    }

    /** Adds (and, in a database, stores) a unit. */
    public IGDUnitBase addUnit(IGDUnitBase.Builder builder) throws SQLException, InvalidFieldException {
        loadUnits();
        if (builder.getName() == null || builder.getName().trim().isEmpty()) {
            throw new InvalidFieldException("Every unit must have a name.");
        }
        // The unit is built with id 0, and the real id is set after storing. In the database this
        // is the inserted row's id; in memory it is one above the largest id.
        IGDUnitBase u = builder.build(this, 0);
        u.modifier = db.isConnected() ? db.getUserID() : 0;
        u.modified = new Date();
        u.unitID = storeUnit(u, 0);
        units.add(u);
        // The list is sorted again so the new unit takes its place in age order.
        sortUnits();
        return u;
    }

    /** Changes a stored unit to the builder's values (the builder's original id names the unit). */
    public IGDUnitBase updateUnit(IGDUnitBase.Builder builder) throws SQLException, SBException, InvalidFieldException {
        if (builder.getName() == null || builder.getName().trim().isEmpty()) {
            throw new InvalidFieldException("Every unit must have a name.");
        }
        // The builder's original id names the unit to change. An id not in this scheme throws
        // SBException.
        IGDUnitBase u = findUnitBase(builder.getOriginalID());
        if (u == null) {
            throw new SBException("Unit not in scheme: " + builder.getName());
        }
        u.set(builder);
        u.modifier = db.isConnected() ? db.getUserID() : 0;
        u.modified = new Date();
        storeUnit(u, u.getUnitID());
        // The unit is sorted again because its ages or level may have changed.
        sortUnits();
        return u;
    }

    private int storeUnit(IGDUnitBase u, int unitID) throws SQLException {
        // Without a connection or a stored scheme, the id is kept on update, or the next in-memory
        // id is given on insert. addUnit calls this before adding the unit, so the unit's own id 0
        // does not affect the maximum.
        if (!db.isConnected() || schID <= 0) {
            return unitID > 0 ? unitID : nextMemoryID();
        }
        String[] c = u.columns();
        Object[] v = u.values();
        // The unit's own columns are extended by sch_id, modifier and modified. Both update and
        // insert use the same extended arrays.
        String[] cols = new String[c.length + 3];
        Object[] vals = new Object[v.length + 3];
        System.arraycopy(c, 0, cols, 0, c.length);
        System.arraycopy(v, 0, vals, 0, v.length);
        cols[c.length] = "sch_id";
        cols[c.length + 1] = "modifier";
        cols[c.length + 2] = "modified";
        vals[v.length] = schID;
        vals[v.length + 1] = u.modifier;
        vals[v.length + 2] = u.modified;
        if (unitID > 0) {
            InterpSql.update(db, u.table(), cols, vals, InterpSql.cols("unit_id"), unitID);
            return unitID;
        }
        return InterpSql.insert(db, u.table(), cols, vals);
    }

    /**
     * One above the largest unit id, or 1 for an empty list. For example, ids 3 and 7 give 8.
     */
    private int nextMemoryID() {
        int max = 0;
        for (IGDUnitBase u : units) {
            max = Math.max(max, u.getUnitID());
        }
        return max + 1;
    }

    /**
     * Replaces the scheme's details, units and surfaces by the given ones: units and surfaces
     * whose builders come from stored ones are updated, new ones added (higher levels first),
     * and those left out deleted (intervals using them lose their unit).
     */
    public void update(List<IGDUnitBase.Builder> newUnits, List<Surface.Builder> newSurfaces, String name, String comments,
            Discipline disc, SequenceType sqType, int parentSchID) throws SQLException, SBException {
        this.name = name;
        this.comments = comments;
        this.disc = disc;
        this.sqType = sqType;
        this.parentSchID = parentSchID;
        // The header is stored first, which also gives a new workspace scheme its id before its
        // units are stored.
        storeDetails();
        loadUnits();
        Set<Integer> kept = new HashSet<>();
        for (IGDUnitBase.Builder b : newUnits) {
            kept.add(b.getOriginalID());
        }
        // Iterates over a copy, because deleteUnit removes from units. Any stored unit whose id is
        // not an original id among the builders is deleted.
        for (IGDUnitBase u : new ArrayList<>(units)) {
            if (!kept.contains(u.getUnitID())) {
                deleteUnit(u);
            }
        }
        List<IGDUnitBase.Builder> sorted = new ArrayList<>(newUnits);
        // Builders are handled by level, so a unit's higher reference unit already exists when the
        // unit is built.
        sorted.sort(new UnitHierComparator());
        Map<IGDUnitBase.Builder, IGDUnitBase> added = new LinkedHashMap<>();
        try {
            for (IGDUnitBase.Builder b : sorted) {
                if (b instanceof IGDUnit.Builder ub) {
                    // An age reference may point to a builder in this same edit. Once that builder
                    // has been stored, the reference is replaced by the stored unit.
                    if (ub.u_age_ref instanceof IGDUnitBase.Builder rb && added.containsKey(rb)) {
                        ub.u_age_ref = added.get(rb);
                    }
                    if (ub.l_age_ref instanceof IGDUnitBase.Builder rb && added.containsKey(rb)) {
                        ub.l_age_ref = added.get(rb);
                    }
                }
                // A builder whose original id is still in the scheme updates that unit. Any other
                // builder, including one whose original id is unknown here, adds a new unit.
                IGDUnitBase u = b.getOriginalID() > 0 && find(b.getOriginalID()) != null ? updateUnit(b) : addUnit(b);
                added.put(b, u);
            }
            if (isSequence()) {
                loadSurfaces();
                Set<Integer> keptS = new HashSet<>();
                for (Surface.Builder b : newSurfaces) {
                    keptS.add(b.getOriginalID());
                }
                for (Surface s : new ArrayList<>(surfaces)) {
                    if (!keptS.contains(s.getSurfaceID())) {
                        if (db.isConnected()) {
                            // Picks on a surface are deleted before the surface row itself.
                            // Without a connection, only the in-memory surface is dropped.
                            InterpSql.delete(db, "SQPICK", InterpSql.cols("surface_id"), s.getSurfaceID());
                            InterpSql.delete(db, "SURFACE", InterpSql.cols("surface_id"), s.getSurfaceID());
                        }
                        surfaces.remove(s);
                    }
                }
                for (Surface.Builder b : newSurfaces) {
                    // The same kept-or-new rule as for units: a known original id updates the
                    // surface in place, and any other builder adds a surface.
                    Surface s = getSurface(b.getOriginalID());
                    if (b.getOriginalID() > 0 && s != null) {
                        s.set(b);
                        if (db.isConnected()) {
                            InterpSql.update(db, "SURFACE", Surface.columns(), s.values(), InterpSql.cols("surface_id"), s.getSurfaceID());
                        }
                    } else {
                        addSurface(b);
                    }
                }
                sortSurfaces();
            }
        } catch (InvalidFieldException e) {
            // Validation errors from addUnit or addSurface reach the caller as SBException.
            // Changes stored before the error stay stored.
            throw new SBException(e.getMessage());
        }
        // Only marks the scheme as changed; observers are told when notifyObservers is called,
        // which sets the changed flag anyway.
        setChanged();
    }

    public void deleteUnit(IGDUnitBase u) throws SQLException {
        if (db.isConnected() && schID > 0) {
            // Well intervals pointing at the unit are reset to zone 0, meaning no unit, before the
            // unit row is deleted. Their informal names are kept, so they then appear in
            // getUnlinkedIntervals.
            String t = igdType == 2 ? "IGD_LSTRAT" : "IGD";
            InterpSql.execute(db, "UPDATE " + db.DBTableName(t) + " SET upp_zone=0 WHERE sch_id=? AND upp_zone=?", schID, u.getUnitID());
            InterpSql.execute(db, "UPDATE " + db.DBTableName(t) + " SET low_zone=0 WHERE sch_id=? AND low_zone=?", schID, u.getUnitID());
            InterpSql.delete(db, u.table(), InterpSql.cols("unit_id"), u.getUnitID());
        }
        units.remove(u);
    }

    /** Builders holding copies of a scheme's units, for the database db. */
    public static List<IGDUnitBase.Builder> copyUnits(IGDScheme scheme, SBdb db) throws SQLException, SBException {
        // Makes the copies in two passes. First, builders are made with original id 0, so they are
        // added as new units, and each old id is mapped to its builder.
        List<IGDUnitBase.Builder> list = new ArrayList<>();
        Map<Integer, IGDUnitBase.Builder> byID = new HashMap<>();
        for (IGDUnitBase u : scheme.getUnitBases()) {
            IGDUnitBase.Builder b = IGDUnitBase.Builder.copyOf(u, db);
            b.originalID = 0;
            list.add(b);
            byID.put(u.getUnitID(), b);
        }
        // Second, age references are pointed at the copied builders rather than at old ids, so
        // they survive the id change on storing. A reference to a unit outside the scheme becomes
        // null.
        for (IGDUnitBase u : scheme.getUnitBases()) {
            if (u instanceof IGDUnit iu && byID.get(u.getUnitID()) instanceof IGDUnit.Builder b) {
                b.u_age_ref = iu.getAgeRef(true) > 0 ? byID.get(iu.getAgeRef(true)) : null;
                b.l_age_ref = iu.getAgeRef(false) > 0 ? byID.get(iu.getAgeRef(false)) : null;
            }
        }
        return list;
    }

    // ---- surfaces ----

    public void loadSurfaces() throws SQLException {
        // Loaded once, like units. An unstored or disconnected scheme starts with an empty list,
        // and surfaces added later are kept in memory.
        if (surfaces != null) {
            return;
        }
        surfaces = new ArrayList<>();
        if (schID <= 0 || !db.isConnected()) {
            return;
        }
        String sql = "SELECT * FROM " + db.DBTableName("SURFACE") + " WHERE sch_id=?";
        try (PreparedStatement ps = db.getDatabase().prepareStatement(sql)) {
            ps.setInt(1, schID);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    Surface.Builder b = new Surface.Builder(db).name(rs.getString("surf_name"))
                            .age(InterpSql.getDouble(rs, "age"))
                            .confidence(com.stratadata.model3.scheme.Confidence.getConfidence(rs.getInt("confidence")))
                            .magnitude(rs.getInt("magnitude"));
                    Object t = rs.getObject("surf_type");
                    // A NULL surf_type stays null; otherwise the stored number is used as an
                    // ordinal of SurfaceType.
                    b.type(t == null ? null : Surface.SurfaceType.values()[((Number) t).intValue()]);
                    surfaces.add(new Surface(this, rs.getInt("surface_id"), b));
                }
            }
        }
        sortSurfaces();
    }

    private void sortSurfaces() {
        // Ascending by age, youngest first.
        surfaces.sort(Comparator.comparingDouble(Surface::getAge));
    }

    /** The surfaces in age order. */
    public List<Surface> getSurfaces() throws SQLException {
        loadSurfaces();
        return Collections.unmodifiableList(surfaces);
    }

    /**
     * A read error is rethrown as IllegalStateException.
     */
    public List<Surface> getSurfacesX() {
        try {
            return getSurfaces();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public Surface addSurface(Surface.Builder builder) throws SQLException, InvalidFieldException {
        loadSurfaces();
        if (builder.getName() == null || builder.getName().trim().isEmpty()) {
            throw new InvalidFieldException("Every surface must have a name.");
        }
        int id;
        // In the database, a temporary surface with id 0 supplies the column values, sch_id is
        // appended, and the insert returns the new id.
        if (db.isConnected() && schID > 0) {
            Surface tmp = new Surface(this, 0, builder);
            String[] c = Surface.columns();
            String[] cols = new String[c.length + 1];
            System.arraycopy(c, 0, cols, 0, c.length);
            cols[c.length] = "sch_id";
            Object[] v = tmp.values();
            Object[] vals = new Object[v.length + 1];
            System.arraycopy(v, 0, vals, 0, v.length);
            vals[v.length] = schID;
            id = InterpSql.insert(db, "SURFACE", cols, vals);
        } else {
            // In memory, the id is one above the largest, and at least 1. For example, ids 2 and 5
            // give 6, and an empty list gives 1.
            id = 1;
            for (Surface t : surfaces) {
                id = Math.max(id, t.getSurfaceID() + 1);
            }
        }
        Surface s = new Surface(this, id, builder);
        surfaces.add(s);
        sortSurfaces();
        return s;
    }

    /**
     * Returns the first surface with this id, or null. A read error is rethrown as
     * IllegalStateException.
     */
    public Surface getSurface(int surfaceID) {
        try {
            loadSurfaces();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        for (Surface s : surfaces) {
            if (s.getSurfaceID() == surfaceID) {
                return s;
            }
        }
        return null;
    }

    public Surface findSurface(int surfaceID) {
        return getSurface(surfaceID);
    }

    /** Surface of a name (and type, when one is given). */
    public Surface getSurface(String surfaceName, Surface.SurfaceType type) throws SQLException {
        loadSurfaces();
        for (Surface s : surfaces) {
            // Name match ignores case. A null type matches any type, and a null name matches
            // nothing because equalsIgnoreCase(null) is false.
            if (s.getName() != null && s.getName().equalsIgnoreCase(surfaceName) && (type == null || s.getType() == type)) {
                return s;
            }
        }
        return null;
    }

    public Surface getSurface(String surfaceName) throws SQLException {
        return getSurface(surfaceName, null);
    }

    // ---- usage ----

    /** Number of well intervals (or sequence picks) of this scheme. */
    public int getNoccs() throws SQLException {
        // Returns 0 for an unstored or disconnected scheme, without querying.
        if (schID <= 0 || !db.isConnected()) {
            return 0;
        }
        if (isSequence()) {
            // A sequence scheme counts its rows in IGD plus the picks on its surfaces. The picks
            // are joined through SURFACE, because picks carry only the surface id.
            return InterpSql.count(db, "SELECT COUNT(*) FROM " + db.DBTableName("IGD") + " WHERE sch_id=?", schID)
                    + InterpSql.count(db, "SELECT COUNT(*) FROM " + db.DBTableName("SQPICK") + " p, " + db.DBTableName("SURFACE")
                            + " s WHERE p.surface_id=s.surface_id AND s.sch_id=?", schID);
        }
        return InterpSql.count(db, "SELECT COUNT(*) FROM " + db.DBTableName(igdType == 2 ? "IGD_LSTRAT" : "IGD") + " WHERE sch_id=?", schID);
    }

    /** Names of the wells (with version) that hold intervals of this scheme. */
    public List<String> getOccs() throws SQLException, SBException {
        List<String> list = new ArrayList<>();
        // Each distinct well and interpretation pair gives one entry, formatted as "well
        // (description)" and ordered by well name, then description.
        String sql = "SELECT DISTINCT w.well_name, i.descrip FROM " + db.DBTableName(igdType == 2 ? "IGD_LSTRAT" : "IGD") + " z, "
                + db.DBTableName("WELLS") + " w, " + db.DBTableName("INTERP") + " i WHERE z.sch_id=? AND w.well_id=z.well_id"
                + " AND i.interp_id=z.interp_id ORDER BY w.well_name, i.descrip";
        try (PreparedStatement ps = db.getDatabase().prepareStatement(sql)) {
            ps.setInt(1, schID);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    list.add(rs.getString(1) + " (" + rs.getString(2) + ")");
                }
            }
        }
        return list;
    }

    /** Wells holding intervals of this scheme. */
    public List<WellOccRec> getWellOccs() throws SQLException {
        List<WellOccRec> list = new ArrayList<>();
        String sql = "SELECT DISTINCT w.well_id, w.well_name FROM " + db.DBTableName(igdType == 2 ? "IGD_LSTRAT" : "IGD") + " z, "
                + db.DBTableName("WELLS") + " w WHERE z.sch_id=? AND w.well_id=z.well_id ORDER BY w.well_name";
        try (PreparedStatement ps = db.getDatabase().prepareStatement(sql)) {
            ps.setInt(1, schID);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    list.add(new WellOccRec(rs.getInt(1), rs.getString(2)));
                }
            }
        }
        return list;
    }

    /** Ids of what has this scheme as parent: [0] schemes, [1] composite standards, [2] age curves. */
    @SuppressWarnings("unchecked")
    public Collection<Integer>[] getParentOccs() throws SQLException {
        Collection<Integer>[] occs = new Collection[3];
        // All three queries have one placeholder, which ids binds to this scheme's id.
        occs[0] = ids("SELECT sch_id FROM " + db.DBTableName("IGD_SCH") + " WHERE parent=?");
        occs[1] = ids("SELECT std_id FROM " + db.DBTableName("CMPSTD") + " WHERE sch_id=?");
        occs[2] = ids("SELECT curve_id FROM " + db.DBTableName("AGE_CURVE") + " WHERE sch_id=?");
        return occs;
    }

    private List<Integer> ids(String sql) throws SQLException {
        List<Integer> list = new ArrayList<>();
        try (PreparedStatement ps = db.getDatabase().prepareStatement(sql)) {
            ps.setInt(1, schID);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    list.add(rs.getInt(1));
                }
            }
        }
        return list;
    }

    /** Informal names in well intervals of this scheme that have no unit, with their counts. */
    public List<UnlinkedInterval> getUnlinkedIntervals() throws SQLException {
        loadUnits();
        Map<String, Integer> counts = new LinkedHashMap<>();
        String t = db.DBTableName(igdType == 2 ? "IGD_LSTRAT" : "IGD");
        // UNION ALL keeps upper and lower counts of the same name as separate rows, and the merge
        // below adds them together. For example, 3 upper and 2 lower uses of a name give 5.
        String sql = "SELECT upp_inf, COUNT(*) FROM " + t + " WHERE sch_id=? AND upp_zone=0 AND upp_inf IS NOT NULL GROUP BY upp_inf"
                + " UNION ALL SELECT low_inf, COUNT(*) FROM " + t + " WHERE sch_id=? AND low_zone=0 AND low_inf IS NOT NULL"
                + " AND low_inf<>'' GROUP BY low_inf";
        try (PreparedStatement ps = db.getDatabase().prepareStatement(sql)) {
            ps.setInt(1, schID);
            ps.setInt(2, schID);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    // Empty strings are skipped here, because the query filters them only for
                    // lower names. The map keys are case-sensitive, so names that differ in case
                    // stay separate.
                    if (rs.getString(1) != null && !rs.getString(1).isEmpty()) {
                        counts.merge(rs.getString(1), rs.getInt(2), Integer::sum);
                    }
                }
            }
        }
        List<UnlinkedInterval> list = new ArrayList<>();
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            // The matching unit is found ignoring case, so it can be offered even when the
            // informal name's case differs.
            IGDUnitBase u = findUnitBase(e.getKey());
            list.add(new UnlinkedInterval(e.getKey(), u == null ? null : u.getUnitID(), e.getValue()));
        }
        return list;
    }

    /** Links the intervals using an informal name to the unit of the same name. */
    public void linkInformal(UnlinkedInterval interval) throws SQLException {
        // Does nothing when the interval has no matching unit id, or when that id is not in this
        // scheme.
        IGDUnitBase unit = interval.getMatchingUnitID() == null ? null : findUnitBase(interval.getMatchingUnitID());
        if (unit != null) {
            String t = db.DBTableName(igdType == 2 ? "IGD_LSTRAT" : "IGD");
            // Only rows still without a unit (zone 0) whose informal name equals this one are
            // relinked, for the upper and lower ends separately.
            InterpSql.execute(db, "UPDATE " + t + " SET upp_zone=? WHERE sch_id=? AND upp_zone=0 AND upp_inf=?",
                    unit.getUnitID(), schID, interval.informalName);
            InterpSql.execute(db, "UPDATE " + t + " SET low_zone=? WHERE sch_id=? AND low_zone=0 AND low_inf=?",
                    unit.getUnitID(), schID, interval.informalName);
        }
    }

    /** Links the intervals using an informal name to a unit, renaming them to the unit's name if asked. */
    public void linkInformal(UnlinkedInterval interval, IGDUnitBase unit, boolean updateInformal) throws SQLException, SBException {
        // The unit must belong to this scheme, checked by its sch_id.
        if (unit == null || unit.getSchID() != schID) {
            throw new SBException("Unit " + unit + " is not a unit of scheme " + name + ".");
        }
        String t = db.DBTableName(igdType == 2 ? "IGD_LSTRAT" : "IGD");
        // With updateInformal, the linked rows also take the unit's name as their informal name;
        // otherwise the old name stays.
        String newName = updateInformal ? unit.getName() : interval.informalName;
        InterpSql.execute(db, "UPDATE " + t + " SET upp_zone=?, upp_inf=? WHERE sch_id=? AND upp_zone=0 AND upp_inf=?",
                unit.getUnitID(), newName, schID, interval.informalName);
        InterpSql.execute(db, "UPDATE " + t + " SET low_zone=?, low_inf=? WHERE sch_id=? AND low_zone=0 AND low_inf=?",
                unit.getUnitID(), newName, schID, interval.informalName);
    }

    // ---- workspace matching ----

    /** Links this workspace scheme's units to the units of the same name in the linked scheme (none when unlinked). */
    public void linkUnits() throws SQLException {
        for (IGDUnitBase u : getUnitBases()) {
            // Each unit takes the same-named unit of the linked scheme, found ignoring case, or
            // null when there is none or no link.
            u.setLink(link == null ? null : link.findUnitBase(u.getName()), null);
        }
    }

    /** Links this workspace scheme's surfaces to the surfaces of the same name in the linked scheme. */
    public void linkSurfaces() throws SQLException {
        // Only sequence schemes with a link are matched. A surface matches by name alone, with any
        // type.
        if (link == null || !isSequence()) {
            return;
        }
        for (Surface s : getSurfaces()) {
            s.setLink(link.getSurface(s.getName(), null));
        }
    }

    /** Database schemes of this type ordered by how many of this scheme's unit names they hold. */
    public List<MatchSchemes> findMatches(SBdb sbdb) throws SQLException {
        List<String> names = new ArrayList<>();
        for (IGDUnitBase u : getUnitBases()) {
            names.add(u.getName());
        }
        return findMatches(sbdb, names, 0, 0);
    }

    /** As findMatches, counting the informal names of the given intervals too. */
    public List<MatchSchemes> findMatches(SBdb sbdb, List<IGDIntervalZone> informals) throws SQLException {
        List<String> names = new ArrayList<>();
        for (IGDUnitBase u : getUnitBases()) {
            names.add(u.getName());
        }
        Set<String> unique = new HashSet<>();
        int n = 0;
        for (IGDIntervalZone z : informals) {
            // Both ends of each interval count, so an interval with upper and lower names adds
            // two. A repeated name is searched once per use.
            for (String s : new String[]{z.getUppInf(), z.getLowInf()}) {
                if (s != null && !s.isEmpty()) {
                    names.add(s);
                    unique.add(s.toUpperCase());
                    n++;
                }
            }
        }
        return findMatches(sbdb, names, n, unique.size());
    }

    private List<MatchSchemes> findMatches(SBdb sbdb, List<String> names, int nInformal, int nUnique) throws SQLException {
        List<MatchSchemes> list = new ArrayList<>();
        // findUnitBase loads each candidate scheme's units, so this reads the units of every
        // scheme of this type once.
        for (IGDScheme s : sbdb.getIGDSchemes(igdType)) {
            int n = 0;
            for (String name : names) {
                if (s.findUnitBase(name) != null) {
                    n++;
                }
            }
            // Schemes with no matching name are left out. The rest are sorted by descending match
            // count; for example, 2 unit names plus an informal name used 3 times give 5.
            if (n > 0) {
                list.add(new MatchSchemes(s, n, nInformal, nUnique));
            }
        }
        list.sort((a, b) -> Integer.compare(b.getNMatches(), a.getNMatches()));
        return list;
    }

    /** A copy of a scheme (with units and surfaces) stored in another database. */
    private static IGDScheme copyTo(SBdb to, IGDScheme from, int igdType) throws SQLException, SBException {
        // The copy starts with parent 0. storeDetails gives it a database id, or a workspace id
        // when disconnected.
        IGDScheme s = new IGDScheme(to, igdType, from.name, from.comments, from.disc, from.sqType, 0);
        s.storeDetails();
        // Setting empty lists stops loadUnits and loadSurfaces from reading, so the copy starts
        // empty and collects only what is added below.
        s.units = new ArrayList<>();
        s.surfaces = new ArrayList<>();
        try {
            List<IGDUnitBase.Builder> units = copyUnits(from, to);
            // Units are added by level, so higher units are stored before their subdivisions.
            units.sort(new UnitHierComparator());
            for (IGDUnitBase.Builder b : units) {
                s.addUnit(b);
            }
            if (from.isSequence()) {
                for (Surface surface : from.getSurfaces()) {
                    Surface.Builder b = Surface.Builder.copyOf(to, surface);
                    s.addSurface(b);
                }
            }
        } catch (InvalidFieldException e) {
            // Builder errors become IllegalStateException.
            throw new IllegalStateException(e);
        }
        // The copy is linked back to the source scheme it came from.
        s.link = from;
        return s;
    }

    /** Copies a database scheme into a workspace. */
    public static IGDScheme copyToWorkspace(SBdb ws, IGDScheme dbScheme) throws SQLException, SBException {
        return copyTo(ws, dbScheme, dbScheme.igdType);
    }

    /** Copies a scheme as a sequence scheme. */
    public static IGDScheme copyToSequence(SBdb sbdb, IGDScheme scheme) throws SQLException, SBException {
        // The units and surfaces are copied unchanged, but the new scheme gets type 10 and so
        // becomes a sequence scheme.
        return copyTo(sbdb, scheme, 10);
    }

    @Override
    public void notifyObservers() {
        // java.util.Observable notifies only when the changed flag is set, so both overrides set
        // it first and every call reaches the observers.
        setChanged();
        super.notifyObservers();
    }

    @Override
    public void notifyObservers(Object arg) {
        setChanged();
        super.notifyObservers(arg);
    }

    @Override
    public String toString() {
        return name;
    }

    /** Orders by name. */
    @Override
    public int compareTo(IGDScheme o) {
        // String.valueOf turns a null name into "null". The comparison ignores case.
        return String.valueOf(name).compareToIgnoreCase(String.valueOf(o.name));
    }

    /** Number of units. */
    public int getnUnits() {
        // Loads the units if needed; a read error is rethrown as IllegalStateException.
        return getUnitBases().size();
    }

    /** The unit of a name at a level. */
    public IGDUnitBase findUnitBase(String unitName, int hier) throws SQLException {
        for (IGDUnitBase u : getUnitBases()) {
            // Both the level and the name (ignoring case) must match.
            if (u.getHier() == hier && u.getName() != null && u.getName().equalsIgnoreCase(unitName)) {
                return u;
            }
        }
        return null;
    }

    /**
     * The unit (of builders) whose age range holds an age; with deepest the one of the lowest
     * level, otherwise the first in order. Null when none does.
     */
    public static IGDUnitBase.Builder findUnit(List<IGDUnitBase.Builder> units, double age, boolean deepest) {
        IGDUnitBase.Builder found = null;
        for (IGDUnitBase.Builder b : units) {
            // Both bounds are inclusive, and undated builders are skipped. For example, A (level
            // 1, 0 to 100) and B (level 3, 10 to 20) both hold age 15: without deepest A is
            // returned, with deepest B.
            if (b.getUage() != null && b.getLage() != null && age >= b.getUage() && age <= b.getLage()) {
                if (found == null) {
                    found = b;
                    if (!deepest) {
                        break;
                    }
                } else if (b.getHier() > found.getHier()) {
                    found = b;
                }
            }
        }
        return found;
    }

    /** Names of the surfaces (of builders) whose age lies in a unit's age range, comma separated. */
    public static String getSurfaces(List<Surface.Builder> surfaces, IGDUnitBase.Builder unit) {
        StringBuilder sb = new StringBuilder();
        // Returns an empty string for an undated unit or when no surface falls in the range.
        if (unit.getUage() == null || unit.getLage() == null) {
            return "";
        }
        for (Surface.Builder s : surfaces) {
            // The range is inclusive. For example, surfaces at 10 and 25 against a unit of 10 to
            // 20 give just the first name.
            if (s.getAge() >= unit.getUage() && s.getAge() <= unit.getLage()) {
                sb.append(sb.length() > 0 ? ", " : "").append(s.getName());
            }
        }
        return sb.toString();
    }

    /** Whether a unit's age range overlaps a unit of the same level among builders. */
    public static boolean isOverlap(List<IGDUnitBase.Builder> units, IGDUnit.Builder unit) {
        if (unit.getUage() == null || unit.getLage() == null) {
            return false;
        }
        for (IGDUnitBase.Builder b : units) {
            // Skips the unit itself (by identity), other levels and undated builders.
            if (b == unit || b.getHier() != unit.getHier() || b.getUage() == null || b.getLage() == null) {
                continue;
            }
            // Strict comparisons, so touching ranges do not overlap. 10 to 20 and 20 to 30 pass,
            // while 10 to 20 and 15 to 30 overlap.
            if (unit.getUage() < b.getLage() && unit.getLage() > b.getUage()) {
                return true;
            }
        }
        return false;
    }

    /** A lithostratigraphic unit must lie inside its parent unit's outline. */
    public static void testLithostratUnits(LithostratUnit.Builder child, LithostratUnit.Builder parent) throws InvalidFieldException {
        if (parent == null) {
            return;
        }
        // The parent outline is subtracted from a new Area of the child's outline. Anything left
        // over lies outside the parent; with no parent, nothing is checked.
        java.awt.geom.Area a = new java.awt.geom.Area(child.getArea());
        a.subtract(parent.getArea());
        if (!a.isEmpty()) {
            throw new InvalidFieldException("Unit '" + child.getName() + "' extends outside unit '" + parent.getName() + "'.");
        }
    }

    /** Checks a unit to be added: it needs a name not used in the scheme. */
    public void checkNewUnit(IGDUnitBase.Builder b) throws InvalidFieldException, SQLException {
        if (b.getName() == null || b.getName().trim().isEmpty()) {
            throw new InvalidFieldException("Every unit must have a name.");
        }
        // The name is compared ignoring case against the loaded units.
        if (findUnitBase(b.getName()) != null) {
            throw new InvalidFieldException("Unit '" + b.getName() + "' is already in scheme " + name + ".");
        }
    }

    /** Deletes a surface and its picks. */
    public void deleteSurface(Surface surface) throws SQLException {
        if (db.isConnected()) {
            // Picks go before the surface row. loadSurfaces then makes sure the list exists before
            // the surface is removed from it.
            InterpSql.delete(db, "SQPICK", InterpSql.cols("surface_id"), surface.getSurfaceID());
            InterpSql.delete(db, "SURFACE", InterpSql.cols("surface_id"), surface.getSurfaceID());
        }
        loadSurfaces();
        surfaces.remove(surface);
    }

    /** The surface of an age, name and type. */
    public Surface getSurface(double age, String surfaceName, Surface.SurfaceType type) throws SQLException {
        for (Surface s : getSurfaces()) {
            // The age must match within 1e-9 and the name ignoring case. The type must be equal,
            // so a null type matches only surfaces with a null type.
            if (Math.abs(s.getAge() - age) < 1e-9 && s.getType() == type && s.getName() != null && s.getName().equalsIgnoreCase(surfaceName)) {
                return s;
            }
        }
        return null;
    }

    /** The versions of a well holding intervals or picks of this scheme. */
    public List<WellInterp> getWellInterps(Well well) throws SQLException, SBException {
        List<WellInterp> list = new ArrayList<>();
        for (InterpHdr h : db.getInterps()) {
            WellInterp wi = well.getInterp(h.getInterpID());
            // A version is listed when it has intervals of this type and scheme. Because && binds
            // tighter than ||, picks are checked only for a sequence scheme.
            if (wi != null && (!wi.getIGDList(igdType, schID).isEmpty() || isSequence() && !wi.getSQPicks(schID).isEmpty())) {
                list.add(wi);
            }
        }
        return list;
    }

    @Override
    public String getAclType() {
        // Access control identifies a scheme by this type string together with its id.
        return "IGDSCH";
    }

    @Override
    public int getAclID() {
        return schID;
    }

    @Override
    public SBdb getAclDatabase() {
        return db;
    }

    /** The unit of a level with the same age range (within 0.001), or null. */
    public IGDUnit findUnit(int hier, Double uAge, Double lAge) {
        for (IGDUnitBase u : getUnitBases()) {
            // Only IGDUnit units of the given level whose both ages lie within 0.001 of the given
            // ones match. A null age on either side never matches.
            if (u instanceof IGDUnit iu && u.getHier() == hier && u.getUage() != null && u.getLage() != null
                    && uAge != null && lAge != null && Math.abs(u.getUage() - uAge) < 0.001 && Math.abs(u.getLage() - lAge) < 0.001) {
                return iu;
            }
        }
        return null;
    }
}
