/*
 * Maps a well's seismic markers onto WELLSMARK rows for the generic well-data list: it supplies
 * the table, columns, sort and key columns, the conversion of a row to a marker and of a marker to
 * statement parameters, and access to a marker's key. The add method builds a marker from its
 * values and stores it through the inherited add.
 */
package model3;

import java.awt.Color;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import util.SBException;

/**
 * The seismic markers of a well (WELLSMARK), ordered by depth.
 */
public class Markers extends WellDataList<SeismicMarker> {

    public Markers(SBdb sbdb, int wellID) {
        super(sbdb, wellID);
    }

    @Override
    protected String table() {
        return "WELLSMARK";
    }

    @Override
    protected String columns() {
        return "depth,name,colour";
    }

    @Override
    protected String orderBy() {
        return "depth";
    }

    @Override
    protected SeismicMarker read(ResultSet rs) throws SQLException {
        return SeismicMarker.read(rs);
    }

    @Override
    protected void bind(PreparedStatement ps, SeismicMarker m) throws SQLException {
        // Fills parameters 2 to 4 in the order of columns(); parameter 1 is not set here.
        ps.setDouble(2, m.getDepth());
        ps.setString(3, m.getName());
        // Keeps only the 24 RGB bits and drops alpha: opaque red has getRGB -65536 and is stored
        // as 16711680.
        ps.setInt(4, m.getColour().getRGB() & 0xFFFFFF);
    }

    @Override
    protected int keyOf(SeismicMarker m) {
        return m.markerID;
    }

    @Override
    protected void setKey(SeismicMarker m, int key) {
        m.markerID = key;
    }

    @Override
    protected String keyColumn() {
        return "marker_id";
    }

    @Override
    protected boolean sameData(SeismicMarker a, SeismicMarker b) {
        // Depths within 1e-4 and equal names count as the same marker; colour is ignored.
        return Math.abs(a.getDepth() - b.getDepth()) < 1e-4 && a.getName().equals(b.getName());
    }

    @Override
    protected double depthOf(SeismicMarker m) {
        return m.getDepth();
    }

    /** Adds a marker and writes its row. */
    public SeismicMarker add(double depth, String name, Color colour) throws SQLException {
        SeismicMarker m = new SeismicMarker(depth, name, colour);
        try {
            add(m);
        } catch (SBException e) {
            throw new SQLException(e.getMessage(), e);
        }
        return m;
    }
}
