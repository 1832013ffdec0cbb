/*
 * Keeps one well's grain size log in memory and moves it between that list and the SBGS table.
 * load replaces the list with the well's rows in depth order. Callers edit through getList, which
 * hands out the live list, and must call setDirty themselves, since nothing else sets the flag.
 * store then deletes the well's rows and inserts the sorted list again. Both load and store clear
 * the flag, so isDirty reports only edits made since the last load or store.
 */
package model3;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * A well's grain size log (SBGS rows), ordered by depth; marked dirty when edited.
 */
public class GrainSizeList {

    private final SBdb sbdb;
    private final int wellID;
    private final List<GrainSizeDepth> list = new ArrayList<>();
    private boolean dirty;

    public GrainSizeList(SBdb sbdb, int wellID) {
        this.sbdb = sbdb;
        this.wellID = wellID;
    }

    public void load() throws SQLException {
        // Clearing first means a load throws away unsaved edits rather than adding the stored rows
        // to them.
        list.clear();
        String sql = "SELECT depth,grain_size FROM " + sbdb.DBTableName("SBGS") + " WHERE well_id=? ORDER BY depth";
        try (PreparedStatement ps = sbdb.getDatabase().prepareStatement(sql)) {
            ps.setInt(1, wellID);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    list.add(new GrainSizeDepth(rs.getDouble(1), rs.getFloat(2)));
                }
            }
        }
        dirty = false;
    }

    /** Writes the list over the well's stored grain sizes. */
    public void store() throws SQLException {
        try (PreparedStatement ps = sbdb.getDatabase().prepareStatement(
                "DELETE FROM " + sbdb.DBTableName("SBGS") + " WHERE well_id=?")) {
            ps.setInt(1, wellID);
            ps.executeUpdate();
        }
        // Sorting in place also reorders the list callers hold, so an index used with get before
        // store may point at another entry afterwards.
        list.sort(Comparator.comparingDouble(GrainSizeDepth::getDepth));
        String sql = "INSERT INTO " + sbdb.DBTableName("SBGS") + " (well_id,depth,grain_size) VALUES (?,?,?)";
        // One statement is prepared once and reused for every row; an empty list leaves the well
        // with no stored grain sizes.
        try (PreparedStatement ps = sbdb.getDatabase().prepareStatement(sql)) {
            for (GrainSizeDepth g : list) {
                ps.setInt(1, wellID);
                ps.setDouble(2, g.getDepth());
                ps.setFloat(3, g.getGrainSize());
                ps.executeUpdate();
            }
        }
        dirty = false;
    }

    public int size() {
        return list.size();
    }

    public GrainSizeDepth get(int i) {
        return list.get(i);
    }

    public List<GrainSizeDepth> getList() {
        return list;
    }

    public void setDirty() {
        dirty = true;
    }

    public boolean isDirty() {
        return dirty;
    }
}
