/*
 * Keeps a well's survey stations in memory, sorted by measured depth, and syncs them with the
 * WELLTVD and TVDHDR rows chosen by well ID and planned flag, so an actual and a planned survey of
 * one well never mix. load replaces the in-memory stations from the database, store replaces the
 * database rows from memory, and add(t, wellID) writes a single extra row. load, store and add(t,
 * wellID) skip the database when Well.inDb(sbdb) is false, and the list then serves as an
 * in-memory survey. getTVD relies on the depth order that load and add keep.
 */
package model3;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * A well's actual or planned deviation survey (WELLTVD rows, header in TVDHDR), ordered by
 * measured depth, with true vertical depths interpolated between its stations.
 */
public class TVDList extends WeakObservable {

    private final SBdb sbdb;
    /**
     * Goes into every query and insert, keeping the planned and the actual survey of a well apart.
     */
    private final boolean planned;
    /**
     * Stays 0 after the public constructor until store or add(t, wellID) sets it, and insert
     * always writes the current value.
     */
    private int wellID;
    /**
     * Ascending measured depth, kept by load's ORDER BY and by add's insertion point; getTVD and
     * isDDwithinTVD read it as sorted.
     */
    private final List<TVDepth> list = new ArrayList<>();
    /**
     * Null means no TVDHDR row: load leaves it null when none is found, and store then writes no
     * header row.
     */
    private String headerText;
    private int datum;

    public TVDList(SBdb sbdb, boolean planned) {
        this.sbdb = sbdb;
        this.planned = planned;
    }

    TVDList(SBdb sbdb, int wellID, boolean planned) {
        this(sbdb, planned);
        this.wellID = wellID;
    }

    void load() throws SQLException {
        // Cleared before the inDb check, so without a database the list ends up empty instead of
        // keeping old stations.
        list.clear();
        if (!Well.inDb(sbdb)) {
            return;
        }
        String sql = "SELECT * FROM " + sbdb.DBTableName("WELLTVD") + " WHERE well_id=? AND planned=? ORDER BY ddepth";
        try (PreparedStatement ps = sbdb.getDatabase().prepareStatement(sql)) {
            ps.setInt(1, wellID);
            ps.setBoolean(2, planned);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    // Nullable columns are read through getObject so SQL NULL stays null; getFloat
                    // or getDouble alone would turn it into 0.
                    list.add(new TVDepth(rs.getDouble("ddepth"), rs.getObject("tvdepth", Double.class),
                            rs.getObject("inclination") == null ? null : rs.getFloat("inclination"),
                            rs.getObject("azimuth") == null ? null : rs.getFloat("azimuth"),
                            rs.getObject("vs", Double.class), rs.getObject("north", Double.class),
                            rs.getObject("east", Double.class)));
                }
            }
        }
        sql = "SELECT header,datum FROM " + sbdb.DBTableName("TVDHDR") + " WHERE well_id=? AND planned=?";
        try (PreparedStatement ps = sbdb.getDatabase().prepareStatement(sql)) {
            ps.setInt(1, wellID);
            ps.setBoolean(2, planned);
            try (ResultSet rs = ps.executeQuery()) {
                // When no header row exists, headerText and datum keep whatever they held before
                // this load.
                if (rs.next()) {
                    headerText = rs.getString(1);
                    datum = rs.getInt(2);
                }
            }
        }
    }

    /** Writes the list and its header as the well's survey, replacing the stored one. */
    public void store(int wellID) throws SQLException {
        // Set before the inDb check, so the ID is kept even when nothing is written.
        this.wellID = wellID;
        if (!Well.inDb(sbdb)) {
            return;
        }
        // Both tables are emptied for this well and flag first, so an empty list with a null
        // header erases the stored survey.
        for (String t : new String[]{"WELLTVD", "TVDHDR"}) {
            String sql = "DELETE FROM " + sbdb.DBTableName(t) + " WHERE well_id=? AND planned=?";
            try (PreparedStatement ps = sbdb.getDatabase().prepareStatement(sql)) {
                ps.setInt(1, wellID);
                ps.setBoolean(2, planned);
                ps.executeUpdate();
            }
        }
        for (TVDepth t : list) {
            insert(t);
        }
        // With a null header the old TVDHDR row is still deleted above, and none replaces it.
        if (headerText != null) {
            String sql = "INSERT INTO " + sbdb.DBTableName("TVDHDR") + " (well_id,planned,header,datum) VALUES (?,?,?,?)";
            try (PreparedStatement ps = sbdb.getDatabase().prepareStatement(sql)) {
                ps.setInt(1, wellID);
                ps.setBoolean(2, planned);
                ps.setString(3, headerText);
                ps.setInt(4, datum);
                ps.executeUpdate();
            }
        }
    }

    private void insert(TVDepth t) throws SQLException {
        String sql = "INSERT INTO " + sbdb.DBTableName("WELLTVD")
                + " (well_id,planned,ddepth,inclination,azimuth,tvdepth,vs,north,east) VALUES (?,?,?,?,?,?,?,?,?)";
        try (PreparedStatement ps = sbdb.getDatabase().prepareStatement(sql)) {
            // Uses the field wellID, so each caller assigns it before calling insert.
            ps.setInt(1, wellID);
            ps.setBoolean(2, planned);
            ps.setDouble(3, t.getDDepth());
            // setObject with an explicit SQL type lets a null value be written as SQL NULL.
            ps.setObject(4, t.getInclination(), Types.REAL);
            ps.setObject(5, t.getAzumith(), Types.REAL);
            ps.setObject(6, t.getTVDepth(), Types.DOUBLE);
            ps.setObject(7, t.getVS(), Types.DOUBLE);
            ps.setObject(8, t.getNorth(), Types.DOUBLE);
            ps.setObject(9, t.getEast(), Types.DOUBLE);
            ps.executeUpdate();
        }
    }

    /** Adds a station in memory, keeping measured-depth order. */
    public void add(TVDepth t) {
        int i = 0;
        // Linear scan to the first station not shallower than t; t goes before stations of equal
        // depth, e.g. adding 200 to 100, 200, 300 places it at index 1.
        while (i < list.size() && list.get(i).getDDepth() < t.getDDepth()) {
            i++;
        }
        list.add(i, t);
    }

    /** Adds a station and writes it to the well's survey. */
    public void add(TVDepth t, int wellID) throws SQLException, util.SBException {
        this.wellID = wellID;
        // Writes just this row: rows already stored and the header are left unchanged.
        add(t);
        if (Well.inDb(sbdb)) {
            insert(t);
        }
    }

    public void clear() {
        list.clear();
    }

    public TVDepth get(int i) {
        return list.get(i);
    }

    public int getSize() {
        return list.size();
    }

    public List<TVDepth> getList() {
        // The live list, not a copy: stations added through it skip the ordering add keeps.
        return list;
    }

    public void setHeader(String header, int datum) {
        this.headerText = header;
        this.datum = datum;
    }

    public String getHeaderText() {
        return headerText;
    }

    /** The datum code of the survey's vertical depths (TVDHDR.datum). */
    int getDatum() {
        return datum;
    }

    /** True when the survey's vertical depths are below sea level (TVDSS) rather than below the rotary table. */
    public boolean isIsTVDSS() {
        // Compares the stored datum code with the database code of WellDatum.SEA_LEVEL.
        return datum == com.stratadata.model3.well.WellDatum.SEA_LEVEL.getDbInt();
    }

    /** True when a measured depth lies within the survey's stations. */
    public boolean isDDwithinTVD(double depth) {
        // Both ends inclusive; an empty survey gives false.
        return !list.isEmpty() && depth >= list.get(0).getDDepth() && depth <= list.get(list.size() - 1).getDDepth();
    }

    /**
     * The survey at a measured depth: stations' values interpolated linearly between the two
     * stations around it. Above the first station the hole is taken as vertical from the
     * surface; below the last, it goes on at the last station's inclination (straight down
     * without one). An empty survey gives a vertical hole.
     */
    public TVDepth getTVD(double depth) {
        if (list.isEmpty()) {
            // Vertical hole: the vertical depth equals the measured depth, inclination 0, no
            // azimuth, zero offsets.
            return new TVDepth(depth, depth, 0f, null, 0.0, 0.0, 0.0);
        }
        TVDepth first = list.get(0);
        if (depth <= first.getDDepth()) {
            double tvd0 = first.getTVDepth() == null ? first.getDDepth() : first.getTVDepth();
            // Above the first station the vertical depth moves metre for metre: first at 500 with
            // vertical depth 480, depth 300 gives 280.
            double tvd = tvd0 - (first.getDDepth() - depth);
            return new TVDepth(depth, tvd, first.getInclination(), first.getAzumith(), first.getVS(), first.getNorth(), first.getEast());
        }
        for (int i = 1; i < list.size(); i++) {
            TVDepth a = list.get(i - 1);
            TVDepth b = list.get(i);
            if (depth <= b.getDDepth()) {
                // Zero when two stations share a depth, which avoids dividing by zero. Example: a
                // at 1000 (vertical 950), b at 1100 (vertical 1030), depth 1025 gives f 0.25 and
                // vertical depth 970.
                double f = b.getDDepth() == a.getDDepth() ? 0 : (depth - a.getDDepth()) / (b.getDDepth() - a.getDDepth());
                return new TVDepth(depth, lerp(tvdOf(a), tvdOf(b), f), lerpF(a.getInclination(), b.getInclination(), f),
                        lerpF(a.getAzumith(), b.getAzumith(), f), lerpD(a.getVS(), b.getVS(), f),
                        lerpD(a.getNorth(), b.getNorth(), f), lerpD(a.getEast(), b.getEast(), f));
            }
        }
        TVDepth last = list.get(list.size() - 1);
        // No inclination means straight down: cos 0 is 1 and sin 0 is 0.
        double incl = last.getInclination() == null ? 0 : Math.toRadians(last.getInclination());
        double below = depth - last.getDDepth();
        // Below the last station, last at 2000 with vertical depth 1800 and inclination 60°, depth
        // 2100 gives 1850 and adds about 86.6 to the vertical section; north and east stay as they
        // were.
        return new TVDepth(depth, tvdOf(last) + below * Math.cos(incl), last.getInclination(), last.getAzumith(),
                last.getVS() == null ? null : last.getVS() + below * Math.sin(incl), last.getNorth(), last.getEast());
    }

    private static double tvdOf(TVDepth t) {
        // Falls back to the measured depth when a station has no vertical depth.
        return t.getTVDepth() == null ? t.getDDepth() : t.getTVDepth();
    }

    private static double lerp(double a, double b, double f) {
        return a + (b - a) * f;
    }

    private static Double lerpD(Double a, Double b, double f) {
        // If either value is null, the nearer station's value is taken as it is (f below 0.5 picks
        // a), so the result may be null.
        return a == null || b == null ? (f < 0.5 ? a : b) : Double.valueOf(lerp(a, b, f));
    }

    private static Float lerpF(Float a, Float b, double f) {
        return a == null || b == null ? (f < 0.5 ? a : b) : Float.valueOf((float) lerp(a, b, f));
    }
}
