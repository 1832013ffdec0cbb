/*
 * Shows pairs of casing points as rows of a five-column Swing table, with the ws point's depth and
 * diameter on the left, a flag column in the middle and the db point's depth and diameter on the
 * right. init hands both casings' point lists to the shared MatchData. That MatchData then
 * supplies the row count and the pair each cell reads. Depths are converted through
 * DepthUtils.convFromM with the units field on every read, so units must be set before the table
 * paints.
 */
package rensaza;

import java.sql.SQLException;

import javax.swing.table.AbstractTableModel;

import model3.Casing;
import model3.CasingPoint;

import com.stratadata.util.depth.DepthUtils;
import util.MatchData;
import util.SBException;
import util.status.DoubleStatus;
import util.status.SbugsStatus;
import util.status.StringStatus;

// TableModel for the Casing match table.

class TableModelMatchCasing extends AbstractTableModel {
    final static int COL_DONOR_DEPTH = 0;
    final static int COL_DONOR_DIAM = 1;
    final static int COL_ARROW = 2;
    final static int COL_HOST_DEPTH = 3;
    final static int COL_HOST_DIAM = 4;

    /**
     * Indexed by the COL_ constants and sized to match them; getColumnCount returns this length,
     * so all three must stay at five entries.
     */
    final static String[] colTitles = {"Depth", "Diam", "", "Depth", "Diam"};
    final static int[] colWidths = {30, 40, 20, 30, 40};

    char units;

    MatchData data = new MatchData();

    void init(Casing ws, Casing db) throws SBException, SQLException {
	// A null db casing passes a null list, so the pairs can have no db side.
	data.init(ws.getList(), (db==null?null:db.getList()));
    }

    public int getRowCount() {
	return data.size();
    }
    public int getColumnCount() {
	return colTitles.length;
    }
    /**
     * A null pair yields an empty string, and a missing ws or db side yields null only in its own
     * columns. A column index outside 0..4 falls through to "".
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        MatchData.MatchPair mp = data.get(rowIndex);

        if (mp == null)
            return "";

        CasingPoint ws = (CasingPoint) mp.getWs();
        CasingPoint db = (CasingPoint) mp.getDb();

        switch(columnIndex) {
            case COL_DONOR_DEPTH:
                // The depth is wrapped together with the ws point's status, so the cell carries
                // both the converted number and the status.
                return ws != null ? new DoubleStatus(DepthUtils.convFromM(ws.getDepth(), units), ws.getStatus()) : null;
            case COL_DONOR_DIAM:
                return ws != null ? ws : null;
            case COL_ARROW:
                // True only when both sides exist and the ws point is STORED; a paired but
                // unstored point gives false.
                return ws != null && db != null && ws.getStatus() == SbugsStatus.STORED;
            case COL_HOST_DEPTH:
                return db != null ? DepthUtils.convFromM(db.getDepth(), units) : null;
            case COL_HOST_DIAM:
                return db != null ? db.toString() : null;
	    }

        return "";
    }

    public Class getColumnClass(int c) {
        switch (c) {
        case COL_DONOR_DEPTH:
            return DoubleStatus.class;
        case COL_DONOR_DIAM:
            return StringStatus.class;
        case COL_ARROW:
            return Boolean.class;
        case COL_HOST_DEPTH:
            return Double.class;
        case COL_HOST_DIAM:
            return String.class;
        default:
            // Any index outside the five known columns is reported as CasingPoint.class.
            return CasingPoint.class;
        }
    }
}
