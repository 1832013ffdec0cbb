/*
 * Holds the depth-sorted shift points of one well. load replaces them with the well's CORESHIFT
 * rows, add, remove and get edit them in memory, and store replaces the well's rows with the
 * current list. getShiftAt reads from the in-memory list, so it reflects edits before they are
 * stored.
 */
package com.stratadata.model3.well;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import model3.SBdb;

/**
 * A well's core shifts (CORESHIFT): depth points, each shifting the depths from it down to the
 * next point.
 */
public class CoreShift {

    private final SBdb sbdb;
    private final int wellID;
    /**
     * Kept ascending by depth, by load's ORDER BY and by the sort in add; a depth changed through
     * a point's own setter is not re-sorted until the next add.
     */
    private final List<CoreShiftDepth> list = new ArrayList<>();

    public CoreShift(SBdb sbdb, int wellID) {
        this.sbdb = sbdb;
        this.wellID = wellID;
    }

    public void load() throws SQLException {
        list.clear();
        if (sbdb == null || sbdb.getDatabase() == null) {
            return;
        }
        String sql = "SELECT depth,shift FROM " + sbdb.DBTableName("CORESHIFT") + " WHERE well_id=? ORDER BY depth";
        try (PreparedStatement ps = sbdb.getDatabase().prepareStatement(sql)) {
            ps.setInt(1, wellID);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    list.add(new CoreShiftDepth(rs.getDouble(1), rs.getFloat(2)));
                }
            }
        }
    }

    /** Writes the points over the well's stored ones. */
    public void store() throws SQLException {
        // Every row of the well is deleted first, so storing an empty list leaves the well with no
        // shift points.
        try (PreparedStatement ps = sbdb.getDatabase().prepareStatement(
                "DELETE FROM " + sbdb.DBTableName("CORESHIFT") + " WHERE well_id=?")) {
            ps.setInt(1, wellID);
            ps.executeUpdate();
        }
        String sql = "INSERT INTO " + sbdb.DBTableName("CORESHIFT") + " (well_id,depth,shift) VALUES (?,?,?)";
        try (PreparedStatement ps = sbdb.getDatabase().prepareStatement(sql)) {
            for (CoreShiftDepth d : list) {
                ps.setInt(1, wellID);
                ps.setDouble(2, d.getDepth());
                ps.setFloat(3, d.getShift());
                ps.executeUpdate();
            }
        }
    }

    public int size() {
        return list.size();
    }

    public CoreShiftDepth get(int i) {
        return list.get(i);
    }

    public void add(CoreShiftDepth d) {
        list.add(d);
        // Re-sorting after each add keeps the indexes used by get and remove in depth order.
        list.sort(Comparator.comparingDouble(CoreShiftDepth::getDepth));
    }

    public void remove(int i) {
        list.remove(i);
    }

    /** The shift (metres) applying at a depth: that of the deepest point at or above it, else 0. */
    public double getShiftAt(double depth) {
        double shift = 0;
        for (CoreShiftDepth d : list) {
            // The loop keeps the last point that qualifies, which in sorted order is the deepest.
            // With points at 100 m (0.5) and 200 m (1.2), depth 150 gives 0.5, depth 200 gives 1.2
            // and depth 50 gives 0. The 1e-9 tolerance lets a depth that equals a point only up to
            // rounding still use it.
            if (d.getDepth() <= depth + 1e-9) {
                shift = d.getShift();
            }
        }
        return shift;
    }
}
