/*
 * Describes one synonym scheme and, on request, reads its synonymy pairs, keyed by the junior
 * taxon ID.
 */
package model3;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

/** A synonym scheme (row of SYNSCH); its synonymy rows are in SYNONYMY. */
public class SynonymScheme {

    private final SBdb db;
    private final int schID;
    private String name;
    private String descr;

    public SynonymScheme(SBdb db, int schID, String name, String descr) {
        this.db = db;
        this.schID = schID;
        this.name = name;
        this.descr = descr;
    }

    public int getSchID() {
        return schID;
    }

    public String getName() {
        return name;
    }

    public String getDescr() {
        return descr;
    }

    /** Junior synonym ID to preferred name ID, for every synonymy of the scheme. */
    public Map<Integer, Integer> getSynonyms() throws SQLException {
        Map<Integer, Integer> map = new LinkedHashMap<>();
        // Queries through the taxa connection, not the main database. The LinkedHashMap keeps the
        // query order, grouped by preferred ID and then by synonym ID; if a synonym ID occurs
        // twice, its last preferred ID wins.
        try (PreparedStatement ps = db.getTaxaConnection().prepareStatement("SELECT spec_id, pref FROM " + db.DBTableName("SYNONYMY")
                + " WHERE sch_id=? ORDER BY pref, spec_id")) {
            ps.setInt(1, schID);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    map.put(rs.getInt(1), rs.getInt(2));
                }
            }
        }
        return map;
    }

    @Override
    public boolean equals(Object o) {
        // Two schemes are equal only when they share the ID and the very same database object;
        // hashCode uses the ID alone, which stays consistent with this.
        return o instanceof SynonymScheme s && s.schID == schID && s.db == db;
    }

    @Override
    public int hashCode() {
        return schID;
    }

    @Override
    public String toString() {
        return name;
    }
}
