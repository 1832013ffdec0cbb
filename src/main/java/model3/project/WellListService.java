/*
 * Reads well lists from the WELLIST table and answers whether a well is in any list of a project.
 * When sbdb is not connected, each method returns an empty list, null or false without querying.
 * Rows become objects through sbdb.getWellListObject, and an SQLException is rethrown unchecked as
 * a SuppressedSQLException marked as not rolled back.
 */
package model3.project;

import com.stratadata.model3.project.WellListRepository;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import model3.SBdb;
import model3.exception.SuppressedSQLException;

/**
 * Reads well lists (table WELLIST) of a database.
 */
public class WellListService implements WellListRepository<WellList> {

    private final SBdb sbdb;

    public WellListService(SBdb sbdb) {
        this.sbdb = sbdb;
    }

    @Override
    public List<WellList> getWellLists(int projID) throws SuppressedSQLException {
        List<WellList> list = new ArrayList<>();
        if (!sbdb.isConnected()) {
            return list;
        }
        try (PreparedStatement ps = sbdb.getDatabase().prepareStatement("SELECT wellist_id, proj_id, name, descrip FROM "
                + sbdb.DBTableName("WELLIST") + " WHERE proj_id=?")) {
            ps.setInt(1, projID);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    // Columns are read by position in SELECT order: list id, project id, name,
                    // description.
                    list.add(sbdb.getWellListObject(rs.getInt(1), rs.getInt(2), rs.getString(3), rs.getString(4)));
                }
            }
        } catch (SQLException ex) {
            throw SuppressedSQLException.withoutRollback(ex);
        }
        // Sorted by name ignoring case through WellList.compareTo, so callers get an alphabetical
        // list whatever order the database returned.
        Collections.sort(list);
        return list;
    }

    @Override
    public WellList getWellList(int wellListID) throws SuppressedSQLException {
        if (!sbdb.isConnected()) {
            return null;
        }
        try (PreparedStatement ps = sbdb.getDatabase().prepareStatement("SELECT wellist_id, proj_id, name, descrip FROM "
                + sbdb.DBTableName("WELLIST") + " WHERE wellist_id=?")) {
            ps.setInt(1, wellListID);
            try (ResultSet rs = ps.executeQuery()) {
                // Only the first row is used; no row gives null.
                return rs.next() ? sbdb.getWellListObject(rs.getInt(1), rs.getInt(2), rs.getString(3), rs.getString(4)) : null;
            }
        } catch (SQLException ex) {
            throw SuppressedSQLException.withoutRollback(ex);
        }
    }

    @Override
    public boolean isWellProjectMember(int projID, int wellID) throws SuppressedSQLException {
        if (!sbdb.isConnected()) {
            return false;
        }
        // Joins members to their lists, so a well counts if it is in any list of the project; a
        // well in two lists of the project gives a count of 2, which still answers true.
        try (PreparedStatement ps = sbdb.getDatabase().prepareStatement("SELECT COUNT(*) FROM "
                + sbdb.DBTableName("WELLIST_MBR") + " m, " + sbdb.DBTableName("WELLIST")
                + " l WHERE m.wellist_id=l.wellist_id AND l.proj_id=? AND m.well_id=?")) {
            ps.setInt(1, projID);
            ps.setInt(2, wellID);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() && rs.getInt(1) > 0;
            }
        } catch (SQLException ex) {
            throw SuppressedSQLException.withoutRollback(ex);
        }
    }
}
