/*
 * Shows a MatchData list of paired casing points in five columns: WS depth and diameter, a link
 * flag, then DB depth and diameter. init builds the pairs from the WS Casing list and, when there
 * is a DB casing, from its list, or passes null otherwise. getValueAt casts each side to
 * CasingPoint. The WS depth comes back wrapped with the point's status and the DB depth as a plain
 * number, both converted from metres into the units field.
 */
package rensaza;

import com.stratadata.util.depth.DepthUnits;
import com.stratadata.util.depth.DepthUtils;

import java.sql.SQLException;

import javax.swing.table.AbstractTableModel;

import model3.Casing;
import model3.CasingPoint;

import util.MatchData;
import util.SBException;
import util.status.DoubleStatus;
import util.status.SbugsStatus;
import util.status.StringStatus;

/**
 * TableModel containing WS and DB casings side by side, with linked indicator.
 * Also displays depths in different units.
 */
class TableModelMatchCasing extends AbstractTableModel {

    /**
     * The donor columns read the WS point and the host columns read the DB point; the order
     * matches colTitles and colWidths.
     */
    static final int COL_DONOR_DEPTH = 0;
    static final int COL_DONOR_DIAM = 1;
    static final int COL_ARROW = 2;
    static final int COL_HOST_DEPTH = 3;
    static final int COL_HOST_DIAM = 4;

    static final String[] colTitles = {"Depth", "Diam", "", "Depth", "Diam"};
    static final int[] colWidths = {30, 40, 20, 30, 40};

    DepthUnits units = DepthUnits.M;

    MatchData data = new MatchData();


    @Override
    public int getRowCount() {
        return data.size();
    }

    @Override
    public int getColumnCount() {
        return colTitles.length;
    }

    /**
     * ws must be non-null because its list is read directly; db may be null.
     */
    void init(Casing ws, Casing db) throws SBException, SQLException {
        data.init(ws.getList(), (db != null) ? db.getList() : null);
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        MatchData.MatchPair pair = data.get(rowIndex);
        if (pair == null) return "";
        CasingPoint ws = (CasingPoint) pair.getWs();
        CasingPoint db = (CasingPoint) pair.getDb();

        switch (columnIndex) {
            case COL_DONOR_DEPTH:
                return (ws != null)? new DoubleStatus(
                        DepthUtils.convFromM(ws.getDepth(), units), ws.getStatus()) : null;
            case COL_DONOR_DIAM:
                // The WS diameter cell holds the CasingPoint itself, while the DB diameter cell
                // holds its toString text.
                return (ws != null) ? ws : null;
            case COL_ARROW:
                // True only when both points exist and the WS point is STORED, so a WS point with
                // no DB partner reads false.
                return (ws != null && db != null && ws.getStatus() == SbugsStatus.STORED);
            case COL_HOST_DEPTH:
                return (db != null) ? DepthUtils.convFromM(db.getDepth(), units) : null;
            case COL_HOST_DIAM:
                return (db != null) ? db.toString() : null;
        }
        // Column indices outside the five give an empty cell.
        return "";
    }

    @Override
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
                return CasingPoint.class;
        }

    }
}
