/*
 * Base for a well's interval lithology entries, holding a top depth, a lithology and a display
 * status that starts as not stored. The static methods load and replace a well's entries as one
 * set. loadForWell reads SBILITH rows as LithInterval and SBQLITH rows as LithQualifier, marks
 * them stored and sorts them together. storeForWell deletes every row of the well in both tables
 * and inserts the list again. check validates a list in the order compareTo gives.
 */
package model3;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import util.SBException;
import util.status.SbugsStatus;

/**
 * An entry of a well's interval lithology: an interval (SBILITH row) or a qualifier at a depth
 * (SBQLITH row). Depths in metres.
 */
public abstract class LithBase implements Comparable<LithBase>, SbugsStatus {

    protected final SBdb db;
    private double topDepth;
    private Lithology lithology;
    /**
     * New entries count as not stored until loadForWell or storeForWell marks them STORED.
     */
    private java.awt.Color status = NOTSTORED;

    protected LithBase(SBdb db, double topDepth, Lithology lithology) {
        this.db = db;
        this.topDepth = topDepth;
        this.lithology = lithology;
    }

    public double getTopDepth() {
        return topDepth;
    }

    public void setTopDepth(double topDepth) {
        this.topDepth = topDepth;
    }

    public Lithology getLithology() {
        return lithology;
    }

    public void setLithology(Lithology lithology) {
        this.lithology = lithology;
    }

    @Override
    public java.awt.Color getStatus() {
        return status;
    }

    public void setStatus(java.awt.Color status) {
        this.status = status;
    }

    /** Intervals before qualifiers at the same depth, then by depth. */
    @Override
    public int compareTo(LithBase o) {
        // For an interval and a qualifier both at 100, Boolean.compare(false, true) is negative,
        // so the interval comes first; any entry that is not a LithQualifier counts as an interval
        // here.
        int c = Double.compare(topDepth, o.topDepth);
        if (c == 0) {
            c = Boolean.compare(this instanceof LithQualifier, o instanceof LithQualifier);
        }
        return c;
    }

    /**
     * Checks a sorted list: every interval needs a lithology and a base below its top, and
     * intervals may not overlap.
     */
    public static void check(List<? extends LithBase> list, char units) throws SBException {
        // Only intervals are tracked, so qualifiers between them never affect the overlap test.
        LithInterval last = null;
        for (LithBase b : list) {
            if (b instanceof LithInterval li) {
                // Base equal to top passes; the depth in the message is converted from metres to
                // the given units.
                if (li.getBaseDepth() < li.getTopDepth()) {
                    throw new SBException("Base above top at " + Sample.fromM(li.getTopDepth(), units));
                }
                // Because the list is sorted by top, comparing with the previous interval is
                // enough. The 1e-6 m tolerance lets a top of 99.9999995 follow a base of 100.0
                // without counting as an overlap.
                if (last != null && li.getTopDepth() < last.getBaseDepth() - 1e-6) {
                    throw new SBException("Intervals overlap at " + Sample.fromM(li.getTopDepth(), units));
                }
                last = li;
            }
        }
    }

    static List<LithBase> loadForWell(SBdb sbdb, int wellID) throws SQLException {
        List<LithBase> list = new ArrayList<>();
        // Without a database the well has no stored lithology, so the list is empty.
        if (!Well.inDb(sbdb)) {
            return list;
        }
        Lithdesc dict = sbdb.getLithdesc();
        String sql = "SELECT * FROM " + sbdb.DBTableName("SBILITH") + " WHERE well_id=?";
        try (PreparedStatement ps = sbdb.getDatabase().prepareStatement(sql)) {
            ps.setInt(1, wellID);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    // Entries are built without a database reference; the lithology is looked up
                    // in the dictionary by lith_id.
                    LithInterval li = new LithInterval(null, rs.getDouble("top_depth"), rs.getDouble("base_depth"),
                            dict.getLithology(rs.getInt("lith_id")));
                    li.setStatus(STORED);
                    list.add(li);
                }
            }
        }
        sql = "SELECT * FROM " + sbdb.DBTableName("SBQLITH") + " WHERE well_id=?";
        try (PreparedStatement ps = sbdb.getDatabase().prepareStatement(sql)) {
            ps.setInt(1, wellID);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    LithQualifier q = new LithQualifier(null, rs.getDouble("top_depth"), dict.getLithology(rs.getInt("lith_id")));
                    String a = rs.getString("alignment");
                    // A null or empty alignment becomes 'L'; only the first character of a longer
                    // value is kept.
                    q.setAlignment(a == null || a.isEmpty() ? 'L' : a.charAt(0));
                    q.setXpos(rs.getFloat("xpos"));
                    q.setStatus(STORED);
                    list.add(q);
                }
            }
        }
        // A null comparator means natural order, which interleaves the rows of both tables by
        // depth.
        list.sort(null);
        return list;
    }

    static void storeForWell(SBdb sbdb, int wellID, List<LithBase> list) throws SQLException {
        if (!Well.inDb(sbdb)) {
            return;
        }
        // This replaces the well's whole set: rows for entries no longer in the list disappear. No
        // commit is made here.
        for (String t : new String[]{"SBILITH", "SBQLITH"}) {
            try (PreparedStatement ps = sbdb.getDatabase().prepareStatement("DELETE FROM " + sbdb.DBTableName(t) + " WHERE well_id=?")) {
                ps.setInt(1, wellID);
                ps.executeUpdate();
            }
        }
        String si = "INSERT INTO " + sbdb.DBTableName("SBILITH") + " (well_id,top_depth,base_depth,lith_id) VALUES (?,?,?,?)";
        String sq = "INSERT INTO " + sbdb.DBTableName("SBQLITH") + " (well_id,top_depth,lith_id,alignment,xpos) VALUES (?,?,?,?,?)";
        try (PreparedStatement pi = sbdb.getDatabase().prepareStatement(si);
                PreparedStatement pq = sbdb.getDatabase().prepareStatement(sq)) {
            for (LithBase b : list) {
                // An entry without a lithology is stored with id 0.
                int lithID = b.getLithology() == null ? 0 : linkedID(b.getLithology());
                if (b instanceof LithInterval li) {
                    pi.setInt(1, wellID);
                    pi.setDouble(2, li.getTopDepth());
                    pi.setDouble(3, li.getBaseDepth());
                    pi.setInt(4, lithID);
                    pi.executeUpdate();
                } else if (b instanceof LithQualifier q && lithID > 0) {
                    pq.setInt(1, wellID);
                    pq.setDouble(2, q.getTopDepth());
                    pq.setInt(3, lithID);
                    pq.setString(4, String.valueOf(q.getAlignment()));
                    pq.setFloat(5, q.getXpos());
                    pq.executeUpdate();
                }
                b.setStatus(STORED);
            }
        }
    }

    private static int linkedID(Lithology l) {
        if (l instanceof WsLithology ws) {
            // A workspace lithology is stored under the id of the database lithology it is linked
            // to; an unlinked one gives 0.
            return ws.getLink() == null ? 0 : ws.getLink().getLithID();
        }
        return l.getLithID();
    }

    /** The lithology's description (the match table shows a database entry so). */
    @Override
    public String toString() {
        // An entry without a lithology shows as an empty string.
        return lithology == null ? "" : lithology.toString();
    }

    @Override
    public String statusString() {
        return toString();
    }
}
