package model3;

import java.sql.ResultSet;
import java.sql.SQLException;
import util.status.SbugsStatus;

/**
 * A casing point of a well (CASING row): shoe depth (metres) and casing diameter text.
 */
public class CasingPoint implements SbugsStatus, Comparable<CasingPoint> {

    private final double depth;
    private final String diameter;
    /**
     * A new point is NOTSTORED; only read() marks it STORED.
     */
    private java.awt.Color status = NOTSTORED;

    public CasingPoint(double depth, String diameter) {
        this.depth = depth;
        // getDiameter never returns null, so sameData can call equals on it directly.
        this.diameter = diameter == null ? "" : diameter.trim();
    }

    static CasingPoint read(ResultSet rs) throws SQLException {
        CasingPoint c = new CasingPoint(rs.getDouble("depth"), rs.getString("diameter"));
        c.status = STORED;
        return c;
    }

    public double getDepth() {
        return depth;
    }

    public String getDiameter() {
        return diameter;
    }

    @Override
    public java.awt.Color getStatus() {
        return status;
    }

    public void setStatus(java.awt.Color status) {
        this.status = status;
    }

    /** By depth: a workspace casing point pairs with the database point at its depth. */
    @Override
    public int compareTo(CasingPoint o) {
        // The diameter is ignored: two points at the same depth compare as 0 whatever their
        // diameters.
        return Double.compare(depth, o.depth);
    }

    @Override
    public String toString() {
        return depth + " " + diameter;
    }

    @Override
    public String statusString() {
        return toString();
    }
}
