package com.stratadata.model3.slidestore;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import model3.SBdb;
import model3.exception.SuppressedSQLException;

/** The specimens kept in the slide store (SLIDESTORE), by taxon. */
public class SlideStoreService {

    private final SBdb sbdb;

    public SlideStoreService(SBdb sbdb) {
        this.sbdb = sbdb;
    }

    /** IDs of the taxa that have specimens in the slide store. */
    public List<Integer> getAllSlideStoreSpecies() {
        List<Integer> list = new ArrayList<>();
        // DISTINCT gives one entry per taxon however many specimens it has. There is no ORDER BY,
        // so the order is whatever the database returns.
        try (PreparedStatement ps = sbdb.getTaxaConnection().prepareStatement("SELECT DISTINCT spec_id FROM "
                + sbdb.DBTableName("SLIDESTORE")); ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                list.add(rs.getInt(1));
            }
        } catch (SQLException e) {
            throw SuppressedSQLException.withoutRollback(e);
        }
        return list;
    }

    /** Number of specimens of taxon specID in the slide store. */
    public int countEntries(int specID) throws SQLException {
        try (PreparedStatement ps = sbdb.getTaxaConnection().prepareStatement("SELECT COUNT(*) FROM "
                + sbdb.DBTableName("SLIDESTORE") + " WHERE spec_id=?")) {
            ps.setInt(1, specID);
            try (ResultSet rs = ps.executeQuery()) {
                // COUNT(*) always returns one row, holding 0 for a taxon with no specimens.
                rs.next();
                return rs.getInt(1);
            }
        }
    }
}
