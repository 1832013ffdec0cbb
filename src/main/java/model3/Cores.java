/*
 * Maps cored intervals onto the CORES table through the hooks of WellDataList: table, columns,
 * ordering, reading, binding and keys. add checks the depth order and overlap of an interval
 * before handing it to the superclass.
 */
package model3;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import util.SBException;

/**
 * The cored intervals of a well (CORES), ordered by top depth.
 */
public class Cores extends WellDataList<CoredInterval> {

    public Cores(SBdb sbdb, int wellID) {
        super(sbdb, wellID);
    }

    @Override
    protected String table() {
        return "CORES";
    }

    @Override
    protected String columns() {
        return "corenum,top_depth,base_depth,recovered";
    }

    @Override
    protected String orderBy() {
        return "top_depth";
    }

    @Override
    protected CoredInterval read(ResultSet rs) throws SQLException {
        return CoredInterval.read(rs);
    }

    @Override
    protected void bind(PreparedStatement ps, CoredInterval c) throws SQLException {
        // Fills parameters 2 to 5 in the order of columns(); parameter 1 is not set here.
        ps.setString(2, c.getCorenum());
        ps.setDouble(3, c.getTopDepth());
        ps.setDouble(4, c.getBaseDepth());
        ps.setBoolean(5, c.getRecovered());
    }

    @Override
    protected int keyOf(CoredInterval c) {
        return c.coreID;
    }

    @Override
    protected void setKey(CoredInterval c, int key) {
        c.coreID = key;
    }

    @Override
    protected String keyColumn() {
        return "core_id";
    }

    @Override
    protected boolean sameData(CoredInterval a, CoredInterval b) {
        // Depths only need to agree within 1e-4, and core numbers must be equal. The recovered
        // flag is not compared.
        return Math.abs(a.getTopDepth() - b.getTopDepth()) < 1e-4 && Math.abs(a.getBaseDepth() - b.getBaseDepth()) < 1e-4
                && a.getCorenum().equals(b.getCorenum());
    }

    @Override
    protected double depthOf(CoredInterval c) {
        return c.getTopDepth();
    }

    /** Adds an interval; refused when its base is above its top or it overlaps another. */
    @Override
    public void add(CoredInterval c) throws SQLException, SBException {
        // An interval whose top equals its base passes this check.
        if (c.getBaseDepth() < c.getTopDepth()) {
            throw new SBException("Base depth is above top depth");
        }
        for (CoredInterval o : list) {
            // The 1e-6 margin lets intervals touch. With an existing interval of 100 to 110, a new
            // one of 110 to 120 passes because 110 < 109.999999 is false. A new one of 105 to 115
            // overlaps and is refused.
            if (c.getTopDepth() < o.getBaseDepth() - 1e-6 && c.getBaseDepth() > o.getTopDepth() + 1e-6) {
                throw new SBException("Overlaps " + o);
            }
        }
        super.add(c);
    }

    public CoredInterval getCore(int i) {
        // i indexes the list in its current order.
        return list.get(i);
    }
}
