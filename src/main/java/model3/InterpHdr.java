/*
 * Represents one interpretation version by id and description, and can query which wells and chart
 * blocks refer to it. A static flag shared by all instances decides whether version 0 is labelled
 * as the default in toString(). The link is another InterpHdr that only callers set. Both query
 * methods run on db's connection and close their statement and result set before returning.
 */
package model3;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * An interpretation version (row of INTERP). Version 0 is the default version.
 */
public class InterpHdr implements Comparable<InterpHdr> {

    /**
     * Being static, switching it relabels version 0 in every list at once, whichever database it
     * belongs to.
     */
    private static boolean displayDefault = false;

    private final SBdb db;
    private final int interpID;
    private String description;
    private InterpHdr link;

    public InterpHdr(SBdb db, int interpID, String description) {
        this.db = db;
        this.interpID = interpID;
        this.description = description;
    }

    /**
     * While set, the default version shows as "(Default)" in lists.
     */
    public static void setDisplayDefault(boolean display) {
        displayDefault = display;
    }

    public SBdb getDatabase() {
        return db;
    }

    public int getInterpID() {
        return interpID;
    }

    public String getDescription() {
        return description;
    }

    void setDescription(String description) {
        this.description = description;
    }

    public InterpHdr getLink() {
        return link;
    }

    public void setLink(InterpHdr link) {
        this.link = link;
    }

    /**
     * Names of the wells holding data of this version, in name order.
     */
    public List<String> findWells() throws SQLException {
        List<String> wells = new ArrayList<>();
        // Each of the eight subqueries has its own interp_id placeholder, and UNION drops
        // duplicate well ids; adding a table means raising the bind loop's bound to match.
        String sql = "SELECT DISTINCT w.well_name FROM " + db.DBTableName("WELLS") + " w WHERE w.well_id IN ("
                + "SELECT well_id FROM " + db.DBTableName("IGD") + " WHERE interp_id=?"
                + " UNION SELECT well_id FROM " + db.DBTableName("IGD_LSTRAT") + " WHERE interp_id=?"
                + " UNION SELECT well_id FROM " + db.DBTableName("IGD_ENV") + " WHERE interp_id=?"
                + " UNION SELECT well_id FROM " + db.DBTableName("BCMMNTS") + " WHERE interp_id=?"
                + " UNION SELECT well_id FROM " + db.DBTableName("SQPICK") + " WHERE interp_id=?"
                + " UNION SELECT well_id FROM " + db.DBTableName("INTCMMNTS") + " WHERE interp_id=?"
                + " UNION SELECT well_id FROM " + db.DBTableName("EVENTS") + " WHERE interp_id=?"
                + " UNION SELECT well_id FROM " + db.DBTableName("LOC") + " WHERE interp_id=?)"
                + " ORDER BY w.well_name";
        try (PreparedStatement ps = db.getDatabase().prepareStatement(sql)) {
            // JDBC parameter indexes are 1-based; the same id fills all eight placeholders.
            for (int i = 1; i <= 8; i++) {
                ps.setInt(i, interpID);
            }
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    wells.add(rs.getString(1));
                }
            }
        }
        return wells;
    }

    /**
     * Chart blocks that show this version.
     */
    public List<String> findChartComponents() throws SQLException {
        List<String> charts = new ArrayList<>();
        // DISTINCT makes a block with several members of this version appear once.
        String sql = "SELECT DISTINCT block_id FROM " + db.DBTableName("CHTBLOCKMBR") + " WHERE interp_id=? ORDER BY block_id";
        try (PreparedStatement ps = db.getDatabase().prepareStatement(sql)) {
            ps.setInt(1, interpID);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    // The label is built from the numeric id, e.g. block 7 gives "Chart block 7".
                    charts.add("Chart block " + rs.getInt(1));
                }
            }
        }
        return charts;
    }

    @Override
    public String toString() {
        // Only version 0 with the flag on is marked, e.g. description "Base" shows as "Base
        // (Default)".
        if (interpID == 0 && displayDefault) {
            return description + " (Default)";
        }
        return description;
    }

    /** Orders by name. */
    @Override
    public int compareTo(InterpHdr o) {
        // String.valueOf keeps a null description from throwing; it sorts as the text "null".
        return String.valueOf(description).compareToIgnoreCase(String.valueOf(o.description));
    }
}
