package model3;

import java.sql.ResultSet;
import java.sql.SQLException;
import util.status.SbugsStatus;

/**
 * A cored interval of a well (CORES row): core number, top and base depth (metres) and whether
 * the core was recovered.
 */
public class CoredInterval implements SbugsStatus, Comparable<CoredInterval> {

    int coreID;
    private final double topDepth;
    private final double baseDepth;
    private final String corenum;
    private final boolean recovered;
    private java.awt.Color status = NOTSTORED;

    public CoredInterval(double topDepth, double baseDepth, String corenum, boolean recovered, Audit audit) {
        this.topDepth = topDepth;
        this.baseDepth = baseDepth;
        // A null core number becomes "", and surrounding blanks are removed so that equal numbers
        // compare equal.
        this.corenum = corenum == null ? "" : corenum.trim();
        this.recovered = recovered;
    }

    static CoredInterval read(ResultSet rs) throws SQLException {
        CoredInterval c = new CoredInterval(rs.getDouble("top_depth"), rs.getDouble("base_depth"),
                rs.getString("corenum"), rs.getBoolean("recovered"), null);
        // Rows read from the database are STORED with their key. Intervals built in memory start
        // NOTSTORED with coreID 0.
        c.coreID = rs.getInt("core_id");
        c.status = STORED;
        return c;
    }

    public double getTopDepth() {
        return topDepth;
    }

    public double getBaseDepth() {
        return baseDepth;
    }

    public String getCorenum() {
        return corenum;
    }

    public boolean getRecovered() {
        return recovered;
    }

    /** Shift of the top by the well's core shifts (metres), null when none applies. */
    public Float getDeltaTop(Well well) throws SQLException {
        double s = well.getCoreShiftObj().getShiftAt(topDepth);
        // A zero shift is reported as null, not 0. Example: a shift of 0.5 at the top gives 0.5f.
        return s == 0 ? null : (float) s;
    }

    public Float getDeltaBase(Well well) throws SQLException {
        double s = well.getCoreShiftObj().getShiftAt(baseDepth);
        return s == 0 ? null : (float) s;
    }

    @Override
    public java.awt.Color getStatus() {
        return status;
    }

    public void setStatus(java.awt.Color status) {
        this.status = status;
    }

    /** By top depth: a workspace interval pairs with the database interval at its depth. */
    @Override
    public int compareTo(CoredInterval o) {
        // Only tops are compared, so two intervals with the same top compare as equal.
        return Double.compare(topDepth, o.topDepth);
    }

    @Override
    public String toString() {
        // Gives, for example, "Core 3: 1200.0-1209.5", or just "1200.0-1209.5" when there is no
        // core number.
        return (corenum.isEmpty() ? "" : "Core " + corenum + ": ") + topDepth + "-" + baseDepth;
    }

    @Override
    public String statusString() {
        return toString();
    }
}
