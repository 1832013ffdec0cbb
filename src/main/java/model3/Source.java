package model3;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * A data source (e.g. a contractor or a file series) whose taxa and events have been matched to
 * the database before: the matches are remembered by the source's name for each taxon or event
 * (tables SOURCE, SOURCE_TAXON, SOURCE_EVENT), and applied again to later imports.
 */
public class Source {

    private final int id;
    private final String name;

    public Source(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }

    /** @return all sources, in name order */
    public static List<Source> getSources(SBdb db) throws SQLException {
        List<Source> list = new ArrayList<>();
        try (Statement stmt = db.getDatabase().createStatement();
                ResultSet rs = stmt.executeQuery("SELECT source_id, name FROM " + db.DBTableName("SOURCE") + " ORDER BY name")) {
            while (rs.next()) {
                list.add(new Source(rs.getInt(1), rs.getString(2)));
            }
        }
        return list;
    }

    /** @return a new source */
    public static Source addSource(SBdb db, String name) throws SQLException {
        try (PreparedStatement ps = db.getDatabase().prepareStatement("INSERT INTO " + db.DBTableName("SOURCE")
                + " (name) VALUES (?)", Statement.RETURN_GENERATED_KEYS)) {
            ps.setString(1, name);
            ps.executeUpdate();
            try (ResultSet rs = ps.getGeneratedKeys()) {
                // Assumes the insert returns exactly one generated key row; the first column is
                // taken as the new source_id.
                rs.next();
                return new Source(rs.getInt(1), name);
            }
        }
    }

    /** Deletes a source and its matches. */
    public void delete(SBdb db) throws SQLException {
        // The match rows are deleted before the SOURCE row, so a failure part way through never
        // leaves matches behind for a source that is already gone.
        for (String table : new String[]{"SOURCE_TAXON", "SOURCE_EVENT", "SOURCE"}) {
            try (PreparedStatement ps = db.getDatabase().prepareStatement("DELETE FROM " + db.DBTableName(table) + " WHERE source_id=?")) {
                ps.setInt(1, id);
                ps.executeUpdate();
            }
        }
    }

    /**
     * Storing and lookup both build their key here, so they always agree. The key is the object's
     * text from String.valueOf, trimmed and cut to 255 characters. Two names that share their
     * first 255 characters therefore share one remembered match.
     */
    private static String key(Object o) {
        String s = String.valueOf(o).trim();
        return s.length() > 255 ? s.substring(0, 255) : s;
    }

    /**
     * Remembers the match of a workspace taxon (to its linked database taxon) and the
     * occurrence type chosen for it; a taxon without a link removes the match.
     */
    public void storeMatch(SBdb db, Taxon wsTaxon, String occType) throws SQLException {
        String k = key(wsTaxon);
        // The old row is deleted first, so each source and name has at most one match. With no
        // link, this delete is all that happens.
        try (PreparedStatement ps = db.getDatabase().prepareStatement("DELETE FROM " + db.DBTableName("SOURCE_TAXON")
                + " WHERE source_id=? AND ws_name=?")) {
            ps.setInt(1, id);
            ps.setString(2, k);
            ps.executeUpdate();
        }
        if (wsTaxon.getLink() == null) {
            return;
        }
        try (PreparedStatement ps = db.getDatabase().prepareStatement("INSERT INTO " + db.DBTableName("SOURCE_TAXON")
                + " (source_id, ws_name, spec_id, occ_type) VALUES (?,?,?,?)")) {
            ps.setInt(1, id);
            ps.setString(2, k);
            ps.setInt(3, wsTaxon.getLink().getSpecID());
            ps.setString(4, occType);
            ps.executeUpdate();
        }
    }

    /**
     * Links a workspace taxon to the database taxon remembered for it, with its occurrence
     * type; a taxon without a remembered match is left alone.
     */
    public void getTaxon(SBdb db, Statement stmt, Taxon wsTaxon) throws SQLException, util.SBException {
        try (PreparedStatement ps = db.getDatabase().prepareStatement("SELECT spec_id, occ_type FROM "
                + db.DBTableName("SOURCE_TAXON") + " WHERE source_id=? AND ws_name=?")) {
            ps.setInt(1, id);
            ps.setString(2, key(wsTaxon));
            try (ResultSet rs = ps.executeQuery()) {
                // Only the first remembered row is used.
                if (rs.next()) {
                    Taxon dbTaxon = db.getTaxon(rs.getInt(1));
                    // If the remembered database taxon is not found, the workspace taxon keeps its
                    // current link and occurrence type.
                    if (dbTaxon != null) {
                        wsTaxon.setLink(dbTaxon);
                        wsTaxon.setDonorOccType(rs.getString(2));
                    }
                }
            }
        }
    }

    /**
     * Remembers the match of a workspace event to its linked database event.
     */
    public void storeMatch(SBdb db, SBEvent wsEvent) throws SQLException {
        String k = key(wsEvent);
        try (PreparedStatement ps = db.getDatabase().prepareStatement("DELETE FROM " + db.DBTableName("SOURCE_EVENT")
                + " WHERE source_id=? AND ws_name=?")) {
            ps.setInt(1, id);
            ps.setString(2, k);
            ps.executeUpdate();
        }
        if (wsEvent.getLink() == null) {
            return;
        }
        try (PreparedStatement ps = db.getDatabase().prepareStatement("INSERT INTO " + db.DBTableName("SOURCE_EVENT")
                + " (source_id, ws_name, ev_id) VALUES (?,?,?)")) {
            ps.setInt(1, id);
            ps.setString(2, k);
            ps.setInt(3, wsEvent.getLink().getEvID());
            ps.executeUpdate();
        }
    }

    /**
     * Links the unlinked workspace events to the database events remembered for them.
     */
    public void matchEvents(SBdb db, List<SBEvent> wsEvents) throws SQLException {
        try (PreparedStatement ps = db.getDatabase().prepareStatement("SELECT ev_id FROM "
                + db.DBTableName("SOURCE_EVENT") + " WHERE source_id=? AND ws_name=?")) {
            for (SBEvent event : wsEvents) {
                // An event that is already linked keeps its link; a remembered match never
                // replaces it.
                if (event.getLink() != null) {
                    continue;
                }
                // One prepared statement serves every event, so both parameters are set again for
                // each one.
                ps.setInt(1, id);
                ps.setString(2, key(event));
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        SBEvent dbEvent = db.getSBEvent(rs.getInt(1));
                        if (dbEvent != null) {
                            event.setLink(dbEvent);
                        }
                    }
                }
            }
        }
    }
}
