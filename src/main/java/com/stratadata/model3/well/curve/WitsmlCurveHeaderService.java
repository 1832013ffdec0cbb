/*
 * Lists, inserts and deletes WITSMLHDR rows for the well ID given at construction, committing
 * after each group of writes and rolling back when any statement fails. Depth units are stored as
 * a single letter: "F" for feet, and any other value is read as metres.
 */
package com.stratadata.model3.well.curve;

import com.stratadata.util.depth.DepthUnits;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import model3.SBdb;

/**
 * Reads and writes the WITSML curve headers linked to a well (WITSMLHDR). Changes are committed.
 */
public class WitsmlCurveHeaderService {

    private final SBdb sbdb;
    private final int wellID;

    public WitsmlCurveHeaderService(SBdb sbdb, int wellID) {
        this.sbdb = sbdb;
        this.wellID = wellID;
    }

    /**
     * Package-private, giving other classes of this package the same SBdb.
     */
    SBdb getDatabase() {
        return sbdb;
    }

    public List<WitsmlCurveHeader> getWitsmlCurveHeaders() throws SQLException {
        List<WitsmlCurveHeader> list = new ArrayList<>();
        try (PreparedStatement ps = sbdb.getDatabase().prepareStatement(
                "SELECT * FROM " + sbdb.DBTableName("WITSMLHDR") + " WHERE well_id=? ORDER BY hdr_id")) {
            ps.setInt(1, wellID);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    list.add(new WitsmlCurveHeader(rs.getInt("hdr_id"), wellID, rs.getInt("server_id"),
                            rs.getString("well_uid"), rs.getString("wellbore_uid"), rs.getString("log_uid"),
                            rs.getString("mnemonic"), rs.getString("abr"),
                            "F".equals(rs.getString("units")) ? DepthUnits.F : DepthUnits.M));
                }
            }
        }
        return list;
    }

    /**
     * Inserts one row per header; a header's own id and wellID are not written, and each row goes
     * under this service's well ID.
     */
    public void storeWitsmlCurveHeaders(List<WitsmlCurveHeader> headers) throws SQLException {
        String sql = "INSERT INTO " + sbdb.DBTableName("WITSMLHDR")
                + " (well_id,server_id,well_uid,wellbore_uid,log_uid,mnemonic,abr,units) VALUES (?,?,?,?,?,?,?,?)";
        try (PreparedStatement ps = sbdb.getDatabase().prepareStatement(sql)) {
            for (WitsmlCurveHeader h : headers) {
                ps.setInt(1, wellID);
                ps.setInt(2, h.serverID());
                ps.setString(3, h.well_UID());
                ps.setString(4, h.wellBore_UID());
                ps.setString(5, h.log_UID());
                ps.setString(6, h.mnemonic());
                ps.setString(7, h.abr());
                // Units other than feet are stored as "M".
                ps.setString(8, h.units() == DepthUnits.F ? "F" : "M");
                ps.executeUpdate();
            }
            // The commit follows the last row; a failing insert rolls back the rows written before
            // it and rethrows the exception.
            sbdb.commit();
        } catch (SQLException ex) {
            sbdb.doRollback();
            throw ex;
        }
    }

    public void deleteWitsmlCurveHeaders(List<WitsmlCurveHeader> headers) throws SQLException {
        // Deletes by hdr_id only, so a header's well ID is not checked, and an id with no row
        // changes nothing.
        try (PreparedStatement ps = sbdb.getDatabase().prepareStatement(
                "DELETE FROM " + sbdb.DBTableName("WITSMLHDR") + " WHERE hdr_id=?")) {
            for (WitsmlCurveHeader h : headers) {
                ps.setInt(1, h.id());
                ps.executeUpdate();
            }
            sbdb.commit();
        } catch (SQLException ex) {
            sbdb.doRollback();
            throw ex;
        }
    }
}
