/*
 * Holds one sequence surface of a scheme in memory: its name, type, age, confidence and magnitude,
 * plus a link to a matching surface, a cached pick count and a status colour. New or edited values
 * are gathered in a Builder and applied through set. columns() and values() give the stored column
 * names and the matching values in the same order, ready for writing a row. Pick counts and well
 * listings are read from SQPICK when asked for, and correlation-line counts come from the
 * session's chart manager.
 */
package model3;

import com.stratadata.model3.scheme.Confidence;
import java.awt.Color;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * A surface of a sequence scheme (row of SURFACE): a named, dated surface picked in wells as
 * sequence picks.
 */
public class Surface {

    /** Kind of sequence surface. */
    public enum SurfaceType {
        SB("Sequence boundary"), MFS("Maximum flooding surface"), TS("Transgressive surface"), CC("Correlative conformity");

        private final String text;

        SurfaceType(String text) {
            this.text = text;
        }

        /** Type named by a surface name's leading word (e.g. "MFS 3" gives MFS), else the default. */
        public static SurfaceType parseType(String name, SurfaceType defaultType) {
            // A null name gives the default. Matching ignores case on the trimmed name and tests
            // the constants in declaration order, so "mfs 3" becomes "MFS 3" and returns MFS, and
            // any name starting with "SB", such as "SBX", returns SB.
            if (name != null) {
                String s = name.trim().toUpperCase();
                for (SurfaceType t : values()) {
                    if (s.startsWith(t.name())) {
                        return t;
                    }
                }
            }
            return defaultType;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    /** Magnitude of a maximum flooding surface. */
    public enum Magnitude {
        MINOR(1), MEDIUM(2), MAJOR(3);

        private final int value;

        Magnitude(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** Magnitude of a stored value; null for 0 or an unknown value. */
        public static Magnitude getMagnitude(int value) {
            for (Magnitude m : values()) {
                if (m.value == value) {
                    return m;
                }
            }
            return null;
        }
    }

    private final SBdb db;
    private final IGDScheme scheme;
    private final int schID;
    private int surfaceID;
    private String name;
    private SurfaceType type;
    private Double age;
    private Confidence confidence;
    private int magnitude;
    /**
     * Matching surface whose values copyLink takes over; it is not among the values written by
     * values().
     */
    private Surface link;
    /**
     * -1 means the pick count has not been read yet, so getNoccs loads it on first use.
     */
    private int noccs = -1;
    private Color status;

    /**
     * The database and scheme ID are taken from the scheme once, here; surfaceID comes separately,
     * and getNoccs treats an ID of 0 or below as a surface with no picks.
     */
    Surface(IGDScheme scheme, int surfaceID, Builder b) {
        this.db = scheme.getDatabase();
        this.scheme = scheme;
        this.schID = scheme.getID();
        this.surfaceID = surfaceID;
        set(b);
    }

    /**
     * Replaces only the five stored values; the ID, link, cached pick count and status are left as
     * they are.
     */
    void set(Builder b) {
        this.name = b.name;
        this.type = b.type;
        this.age = b.age;
        this.confidence = b.confidence;
        this.magnitude = b.magnitude;
    }

    static String[] columns() {
        return new String[]{"surf_name", "surf_type", "age", "confidence", "magnitude"};
    }

    /**
     * Values line up with columns() by position. Type and confidence go out as enum ordinals, a
     * null type as null but a null confidence as 0, and magnitude as its int; for example, an MFS
     * surface named "MFS 3" aged 12.5 gives {"MFS 3", 1, 12.5, ordinal of its confidence, 0}.
     */
    Object[] values() {
        return new Object[]{name, type == null ? null : type.ordinal(), age, confidence == null ? 0 : confidence.ordinal(), magnitude};
    }

    public int getSurfaceID() {
        return surfaceID;
    }

    public int getSchID() {
        return schID;
    }

    public IGDScheme getScheme() throws java.sql.SQLException {
        return scheme;
    }

    public String getName() {
        return name;
    }

    public SurfaceType getType() {
        return type;
    }

    public String getTypeString() {
        return type == null ? "" : type.toString();
    }

    /**
     * An unset age reads as 0, so here it cannot be told apart from an age of 0.
     */
    public double getAge() {
        return age == null ? 0 : age;
    }

    /** Sets the age in memory (workspace surfaces read from files). */
    public void setAge(double age) {
        this.age = age;
    }

    public Confidence getConfidence() {
        return confidence;
    }

    public int getMagnitude() {
        return magnitude;
    }

    /** Boundary type a pick of this surface gets by default (see IGDIntervalZone.getBoundary). */
    public int getBndDefault() {
        // A surface without a type gets 1, the same value as the default branch.
        if (type == null) {
            return 1;
        }
        switch (type) {
            case SB:
            case CC:
                return 4;
            case MFS:
                return 3;
            case TS:
                return 2;
            default:
                return 1;
        }
    }

    public Surface getLink() {
        return link;
    }

    public void setLink(Surface link) {
        this.link = link;
    }

    /** Takes the linked surface's values. */
    public void copyLink() {
        // Copies only the five stored values, so the ID, link, pick count and status stay; with no
        // link nothing changes.
        if (link != null) {
            name = link.name;
            type = link.type;
            age = link.age;
            confidence = link.confidence;
            magnitude = link.magnitude;
        }
    }

    public Color getStatus() {
        return status;
    }

    public void setStatus(Color status) {
        this.status = status;
    }

    /** Number of sequence picks of this surface; with reload the count is read again. */
    public int getNoccs(boolean reload) throws SQLException {
        // The count is read when reload is asked for or nothing is cached yet; otherwise the
        // cached value, including one given through setNoccs, is returned.
        if (reload || noccs < 0) {
            // Without a connected database, or with an ID of 0 or below, no stored picks can be
            // found, so 0 is cached without a query.
            if (db == null || !db.isConnected() || surfaceID <= 0) {
                noccs = 0;
            } else {
                noccs = InterpSql.count(db, "SELECT COUNT(*) FROM " + db.DBTableName("SQPICK") + " WHERE surface_id=?", surfaceID);
            }
        }
        return noccs;
    }

    public void setNoccs(int noccs) {
        this.noccs = noccs;
    }

    /** Number of chart correlation lines joining this surface, as the session's charts hold them. */
    public int getNCorrLines(boolean reload) {
        // Asks the chart manager for the usages of this one surface and counts them; a null answer
        // counts as 0.
        List<?> usages = rensaza.userconnect.SbugsSession.getSession().getChartManager()
                .getSurfaceUsages(java.util.Collections.singletonList(this));
        return usages == null ? 0 : usages.size();
    }

    /** Wells and versions in which this surface is picked. */
    public List<WellOccQueryResult> getWellOccs() throws SQLException, util.SBException {
        List<WellOccQueryResult> list = new ArrayList<>();
        // Each pick is joined to its well and its interpretation to get their names, so a pick
        // whose well or interpretation row is absent is left out; rows come sorted by well name,
        // then by interpretation description.
        String sql = "SELECT p.well_id, p.interp_id, w.well_name, i.descrip, p.smp_id FROM " + db.DBTableName("SQPICK") + " p, "
                + db.DBTableName("WELLS") + " w, " + db.DBTableName("INTERP") + " i WHERE p.surface_id=? AND w.well_id=p.well_id"
                + " AND i.interp_id=p.interp_id ORDER BY w.well_name, i.descrip";
        try (PreparedStatement ps = db.getDatabase().prepareStatement(sql)) {
            ps.setInt(1, surfaceID);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    WellOccQueryResult r = new WellOccQueryResult();
                    r.wellID = rs.getInt(1);
                    r.interpID = rs.getInt(2);
                    r.wellName = rs.getString(3);
                    r.interpName = rs.getString(4);
                    list.add(r);
                }
            }
        }
        return list;
    }

    @Override
    public String toString() {
        return name;
    }

    /** Values of a new or changed surface. */
    public static class Builder {
        private final SBdb db;
        /**
         * Stays 0 for a builder made with new; copyOf sets it to the copied surface's ID.
         */
        private int originalID;
        /**
         * Defaults for a new surface: an empty name, type MFS, no age, CONFIDENT and magnitude 0.
         */
        String name = "";
        SurfaceType type = SurfaceType.MFS;
        Double age;
        Confidence confidence = Confidence.CONFIDENT;
        int magnitude;
        private int nOccs;

        public Builder(SBdb db) {
            this.db = db;
        }

        public static Builder copyOf(SBdb db, Surface s) {
            Builder b = new Builder(db);
            b.originalID = s.surfaceID;
            b.set(s);
            // A pick count not yet read (-1) is copied as 0.
            b.nOccs = s.noccs < 0 ? 0 : s.noccs;
            return b;
        }

        private void set(Surface s) {
            name = s.name;
            type = s.type;
            age = s.age;
            confidence = s.confidence;
            magnitude = s.magnitude;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder type(SurfaceType type) {
            this.type = type;
            return this;
        }

        public Builder age(Double age) {
            this.age = age;
            return this;
        }

        public Builder age(double age) {
            // Boxes the primitive age, so both overloads end up in the nullable one.
            return age(Double.valueOf(age));
        }

        public Builder confidence(Confidence confidence) {
            this.confidence = confidence;
            return this;
        }

        public Builder magnitude(int magnitude) {
            this.magnitude = magnitude;
            return this;
        }

        public int getOriginalID() {
            return originalID;
        }

        public String getName() {
            return name;
        }

        public SurfaceType getType() {
            return type;
        }

        public String getTypeString() {
            return type == null ? "" : type.toString();
        }

        public double getAge() {
            // A null age reads as 0, as in Surface.getAge.
            return age == null ? 0 : age;
        }

        public Confidence getConfidence() {
            return confidence;
        }

        public int getMagnitude() {
            return magnitude;
        }

        public int getNOccs() {
            return nOccs;
        }

        public void setNOccs(int n) {
            this.nOccs = n;
        }

        SBdb getDatabase() {
            return db;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /** Name, with the type when withType. */
    public String toString(boolean withType) {
        // For example, a surface named "MFS 3" of type MFS gives "MFS 3 (MFS)", using the
        // constant's short name rather than its description text; without a type, only the name is
        // returned.
        return withType && type != null ? name + " (" + type.name() + ")" : name;
    }

    /** Sets the type in memory (workspace surfaces). */
    public void setType(SurfaceType type) {
        this.type = type;
    }
}
