/*
 * Supplies the CASING-specific parts of a per-well list: the table, its columns, the depth order,
 * and how a CasingPoint is read from and bound into a statement. The rows have no key column, so
 * keyOf, setKey and keyColumn do nothing, and points are told apart by depth and by sameData.
 */
package model3;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The casing points of a well (CASING), ordered by depth.
 */
public class Casing extends WellDataList<CasingPoint> {

    public Casing(SBdb sbdb, int wellID) {
        super(sbdb, wellID);
    }

    @Override
    protected String table() {
        return "CASING";
    }

    @Override
    protected String columns() {
        return "depth,diameter";
    }

    @Override
    protected String orderBy() {
        return "depth";
    }

    @Override
    protected CasingPoint read(ResultSet rs) throws SQLException {
        return CasingPoint.read(rs);
    }

    @Override
    protected void bind(PreparedStatement ps, CasingPoint c) throws SQLException {
        // Fills parameters 2 and 3 only, in the order of columns(); parameter 1 is not set here.
        ps.setDouble(2, c.getDepth());
        ps.setString(3, c.getDiameter());
    }

    @Override
    protected int keyOf(CasingPoint c) {
        return 0;
    }

    @Override
    protected void setKey(CasingPoint c, int key) {
    }

    @Override
    protected String keyColumn() {
        return null;
    }

    @Override
    protected boolean sameData(CasingPoint a, CasingPoint b) {
        // Depths within 1e-4 count as equal (1500.00005 and 1500.0 match). Diameters must match
        // exactly, as trimmed text.
        return Math.abs(a.getDepth() - b.getDepth()) < 1e-4 && a.getDiameter().equals(b.getDiameter());
    }

    @Override
    protected double depthOf(CasingPoint c) {
        return c.getDepth();
    }
}
