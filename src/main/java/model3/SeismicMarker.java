/*
 * Represents a well's seismic marker whose depth, name and colour are fixed at construction, while
 * its storage status and package-visible markerID can still change. New markers start as
 * NOTSTORED; read builds one from a result-set row, then sets its ID and marks it STORED. Markers
 * sort by depth, then name, and report their name as both their text and their status string.
 */
package model3;

import java.awt.Color;
import java.sql.ResultSet;
import java.sql.SQLException;
import util.status.SbugsStatus;

/**
 * A seismic marker of a well (WELLSMARK row): depth (metres), name and colour.
 */
public class SeismicMarker implements SbugsStatus, Comparable<SeismicMarker> {

    int markerID;
    private final double depth;
    private final String name;
    private final Color colour;
    private java.awt.Color status = NOTSTORED;

    public SeismicMarker(double depth, String name, Color colour) {
        this.depth = depth;
        // A null name becomes "" and a null colour becomes black, so compareTo and toString never
        // meet null.
        this.name = name == null ? "" : name;
        this.colour = colour == null ? Color.BLACK : colour;
    }

    static SeismicMarker read(ResultSet rs) throws SQLException {
        int c = rs.getInt("colour");
        SeismicMarker m = new SeismicMarker(rs.getDouble("depth"), rs.getString("name"), rs.wasNull() ? Color.BLACK : new Color(c));
        m.markerID = rs.getInt("marker_id");
        m.status = STORED;
        return m;
    }

    public double getDepth() {
        return depth;
    }

    public String getName() {
        return name;
    }

    public Color getColour() {
        return colour;
    }

    @Override
    public java.awt.Color getStatus() {
        return status;
    }

    public void setStatus(java.awt.Color status) {
        this.status = status;
    }

    /** By depth, then name: a workspace marker pairs with the database marker of its depth and name. */
    @Override
    public int compareTo(SeismicMarker o) {
        // Depth 1200.5 sorts before 1300.0; the name decides only between markers of equal depth.
        int c = Double.compare(depth, o.depth);
        return c != 0 ? c : name.compareTo(o.name);
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public String statusString() {
        return toString();
    }
}
