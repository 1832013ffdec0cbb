/*
 * Answers the repository's three lookups against the database: a single well comes straight from
 * the database object, while the project and well-list lookups first collect distinct well IDs in
 * name order and then load each well by ID. Checked exceptions are rethrown unchecked, which lets
 * the two iterator methods keep the interface's signatures.
 */
package com.stratadata.model3.well;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import model3.SBdb;
import model3.Well;
import util.SBException;

/**
 * The database's wells by ID, project and well list (WELLIST, WELLIST_MBR), ordered by name.
 */
public class WellService implements WellRepository<Well> {

    private final SBdb sbdb;

    public WellService(SBdb sbdb) {
        this.sbdb = sbdb;
    }

    @Override
    public Well getWellByID(int wellID) throws SQLException {
        try {
            return sbdb.getWell(wellID);
        } catch (SBException e) {
            // The loading error is rethrown with the same message and kept as the cause.
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    @Override
    public Iterator<Well> getProjectWells(int projectID) {
        // A project's wells are the members of any well list with that project ID; DISTINCT
        // reduces a well found in several lists to one row.
        return wells("SELECT DISTINCT w.well_id, w.well_name FROM " + sbdb.DBTableName("WELLS") + " w, "
                + sbdb.DBTableName("WELLIST_MBR") + " m, " + sbdb.DBTableName("WELLIST")
                + " l WHERE w.well_id=m.well_id AND m.wellist_id=l.wellist_id AND l.proj_id=? ORDER BY w.well_name", projectID);
    }

    @Override
    public Iterator<Well> getWellListWells(int wellListID) {
        return wells("SELECT DISTINCT w.well_id, w.well_name FROM " + sbdb.DBTableName("WELLS") + " w, "
                + sbdb.DBTableName("WELLIST_MBR") + " m WHERE w.well_id=m.well_id AND m.wellist_id=? ORDER BY w.well_name",
                wellListID);
    }

    private Iterator<Well> wells(String sql, int id) {
        try {
            return readWells(sql, id);
        } catch (SQLException e) {
            // Database errors leave without rollback; a well that fails to load becomes an
            // IllegalStateException.
            throw model3.exception.SuppressedSQLException.withoutRollback(e);
        } catch (SBException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    private Iterator<Well> readWells(String sql, int id) throws SQLException, SBException {
        // Every ID is read and the statement closed before any well is loaded, so the per-well
        // loads run after the query's resources are released.
        List<Integer> ids = new ArrayList<>();
        try (PreparedStatement ps = sbdb.getDatabase().prepareStatement(sql)) {
            ps.setInt(1, id);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    ids.add(rs.getInt(1));
                }
            }
        }
        List<Well> list = new ArrayList<>();
        for (int wellID : ids) {
            list.add(sbdb.getWell(wellID));
        }
        // The list is fully loaded before it is returned, so one well that fails to load fails the
        // whole call.
        return list.iterator();
    }
}
