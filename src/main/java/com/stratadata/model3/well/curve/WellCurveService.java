/*
 * Maps a well's curves to LOG_CURVE rows and their points to LOG_TRACE rows, each filtered by the
 * well ID given at construction. read loads the headers and then each curve's trace with a
 * separate query; insert and update write the header and then the whole trace; delete removes the
 * points before the header. Only setCurveActive commits; insert, update and delete leave the
 * commit to the caller. Every statement goes through sbdb.getDatabase(), so these methods need a
 * database; inMemory tells callers when there is none.
 */
package com.stratadata.model3.well.curve;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import model3.SBdb;

/**
 * Reads and writes a well's stored wireline curves (LOG_CURVE headers, LOG_TRACE points).
 */
public class WellCurveService {

    /** Told when the well's list of curves changed. */
    public interface Listener {

        void curveListUpdated();
    }

    private final SBdb sbdb;
    private final int wellID;

    public WellCurveService(SBdb sbdb, int wellID) {
        this.sbdb = sbdb;
        this.wellID = wellID;
    }

    /** True for a workspace well, whose curves are kept in memory only. */
    boolean inMemory() {
        // A null sbdb counts as in memory too, so the check never dereferences it.
        return sbdb == null || sbdb.getDatabase() == null;
    }

    /** Every curve of the well; with activeOnly, only the active ones. */
    public List<Curve> getCurves(boolean activeOnly) throws SQLException {
        // activeOnly adds a condition to the text; the well ID stays the only parameter, and abr
        // is passed as null so read binds just one.
        return read("SELECT * FROM " + sbdb.DBTableName("LOG_CURVE") + " WHERE well_id=?"
                + (activeOnly ? " AND active=TRUE" : "") + " ORDER BY abr", null);
    }

    /** The well's curves drawn with one log definition. */
    public List<Curve> getCurves(String abr) throws SQLException {
        return read("SELECT * FROM " + sbdb.DBTableName("LOG_CURVE") + " WHERE well_id=? AND abr=? ORDER BY curve_id", abr);
    }

    public int getCurveCount() throws SQLException {
        try (PreparedStatement ps = sbdb.getDatabase().prepareStatement(
                "SELECT COUNT(*) FROM " + sbdb.DBTableName("LOG_CURVE") + " WHERE well_id=?")) {
            ps.setInt(1, wellID);
            try (ResultSet rs = ps.executeQuery()) {
                // If no row comes back the count is 0.
                return rs.next() ? rs.getInt(1) : 0;
            }
        }
    }

    private List<Curve> read(String sql, String abr) throws SQLException {
        List<Curve> list = new ArrayList<>();
        try (PreparedStatement ps = sbdb.getDatabase().prepareStatement(sql)) {
            ps.setInt(1, wellID);
            // A non-null abr is bound as the second parameter, matching the abr=? of the
            // by-abbreviation query.
            if (abr != null) {
                ps.setString(2, abr);
            }
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    int id = rs.getInt("curve_id");
                    // Each curve runs its own trace query, so loading n curves takes n+1 queries.
                    // Curves read back get a null audit.
                    list.add(new Curve(id, rs.getString("abr"), rs.getString("mnem"), rs.getString("filename"),
                            rs.getString("comments"), rs.getBoolean("active"), readTrace(id), null));
                }
            }
        }
        return list;
    }

    private List<Curve.CurveValue> readTrace(int curveID) throws SQLException {
        List<Curve.CurveValue> trace = new ArrayList<>();
        try (PreparedStatement ps = sbdb.getDatabase().prepareStatement(
                "SELECT depth,val FROM " + sbdb.DBTableName("LOG_TRACE") + " WHERE curve_id=? ORDER BY depth")) {
            ps.setInt(1, curveID);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    trace.add(new Curve.CurveValue(rs.getDouble(1), rs.getDouble(2)));
                }
            }
        }
        return trace;
    }

    /** Writes a new curve with its trace; answers the stored curve with its ID. */
    public Curve insert(Curve c) throws SQLException {
        int id;
        try (PreparedStatement ps = sbdb.getDatabase().prepareStatement("INSERT INTO " + sbdb.DBTableName("LOG_CURVE")
                + " (well_id,abr,mnem,filename,comments,active) VALUES (?,?,?,?,?,?)", new String[]{"CURVE_ID"})) {
            ps.setInt(1, wellID);
            ps.setString(2, c.getAbr());
            ps.setString(3, c.getMnem());
            ps.setString(4, c.getFilename());
            ps.setString(5, c.getComments());
            ps.setBoolean(6, c.isActive());
            ps.executeUpdate();
            try (ResultSet rs = ps.getGeneratedKeys()) {
                rs.next();
                id = rs.getInt(1);
            }
        }
        writeTrace(id, c);
        // Returns a copy carrying the new ID with the same audit, abbreviation and filter; the
        // argument keeps its old ID.
        return Curve.copyOf(c, id, c.getAudit(), c.getAbr());
    }

    /** Writes a curve's comments, active flag and trace over its stored one. */
    public void update(Curve c) throws SQLException {
        // abr and mnem are not rewritten; only comments, active and filename change on the header
        // row.
        try (PreparedStatement ps = sbdb.getDatabase().prepareStatement("UPDATE " + sbdb.DBTableName("LOG_CURVE")
                + " SET comments=?,active=?,filename=? WHERE curve_id=?")) {
            ps.setString(1, c.getComments());
            ps.setBoolean(2, c.isActive());
            ps.setString(3, c.getFilename());
            ps.setInt(4, c.getID());
            ps.executeUpdate();
        }
        // The stored points are deleted and the trace written again in full, so points dropped
        // from the curve leave the table.
        try (PreparedStatement ps = sbdb.getDatabase().prepareStatement(
                "DELETE FROM " + sbdb.DBTableName("LOG_TRACE") + " WHERE curve_id=?")) {
            ps.setInt(1, c.getID());
            ps.executeUpdate();
        }
        writeTrace(c.getID(), c);
    }

    private void writeTrace(int id, Curve c) throws SQLException {
        try (PreparedStatement ps = sbdb.getDatabase().prepareStatement(
                "INSERT INTO " + sbdb.DBTableName("LOG_TRACE") + " (curve_id,depth,val) VALUES (?,?,?)")) {
            for (Curve.CurveValue v : c.getTrace()) {
                ps.setInt(1, id);
                ps.setDouble(2, v.depth());
                ps.setDouble(3, v.value());
                // Points are batched and sent by one executeBatch; an empty trace sends an empty
                // batch.
                ps.addBatch();
            }
            ps.executeBatch();
        }
    }

    public void delete(Curve c) throws SQLException {
        // Points are deleted first and the header last.
        for (String t : new String[]{"LOG_TRACE", "LOG_CURVE"}) {
            try (PreparedStatement ps = sbdb.getDatabase().prepareStatement(
                    "DELETE FROM " + sbdb.DBTableName(t) + " WHERE curve_id=?")) {
                ps.setInt(1, c.getID());
                ps.executeUpdate();
            }
        }
    }

    /** Sets a stored curve active or not. */
    public void setCurveActive(int curveID, boolean active) throws SQLException {
        try (PreparedStatement ps = sbdb.getDatabase().prepareStatement(
                "UPDATE " + sbdb.DBTableName("LOG_CURVE") + " SET active=? WHERE curve_id=?")) {
            ps.setBoolean(1, active);
            ps.setInt(2, curveID);
            ps.executeUpdate();
        }
        // Commits at once, unlike the other writes here.
        sbdb.commit();
    }
}
