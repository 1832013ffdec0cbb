/*
 * Shows a MatchData list of paired seismic markers as a seven-column Swing table: WS depth, name
 * and colour, a link flag, then the same three for the DB side. init builds the pairs from the WS
 * marker list and, when a DB Markers set is given, its list; otherwise null is passed for the DB
 * side. getValueAt casts each side to SeismicMarker and converts depths from metres into the units
 * named by the char field.
 */
package rensaza;

import com.stratadata.util.depth.DepthUnits;
import com.stratadata.util.depth.DepthUtils;

import java.awt.Color;
import java.sql.SQLException;

import javax.swing.table.AbstractTableModel;

import model3.Markers;
import model3.SeismicMarker;

import util.MatchData;
import util.SBException;
import util.status.DoubleStatus;
import util.status.SbugsStatus;
import util.status.StringStatus;

class TableModelMatchMarkers extends AbstractTableModel {

    static final int COL_WS_DEPTH = 0;
    static final int COL_WS_NAME = 1;
    static final int COL_WS_COLOUR = 2;
    static final int COL_ARROW = 3;
    static final int COL_DB_DEPTH = 4;
    static final int COL_DB_NAME = 5;
    static final int COL_DB_COLOUR = 6;

    static final String[] COL_TITLES = {
        "Depth", "Name", "Colour", "", "Depth", "Name", "Colour"
    };

    static final int[] COL_WIDTHS = {
        30, 40, 20, 20, 30, 40, 20
    };

    /**
     * Resolved through DepthUnits.getUnits on every depth read, so a change shows on the next cell
     * read.
     */
    char units;		// Depth units to display.

    MatchData data = new MatchData();


    /**
     * ws must be non-null because its list is read directly; db may be null.
     */
    void init(Markers ws, Markers db) throws SBException, SQLException {
        data.init(ws.getList(), (db != null)? db.getList() : null);
    }

    @Override
    public int getRowCount() {
        return data.size();
    }

    @Override
    public int getColumnCount() {
        return COL_TITLES.length;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        MatchData.MatchPair pair = data.get(rowIndex);
        if (pair == null) return "";
        SeismicMarker ws = (SeismicMarker) pair.getWs();
        SeismicMarker db = (SeismicMarker) pair.getDb();

        switch (columnIndex) {
            case COL_WS_DEPTH:
                return (ws != null)? new DoubleStatus(DepthUtils.convFromM(ws.getDepth(), DepthUnits.getUnits(units)),
                        ws.getStatus()) : null;
            case COL_WS_NAME:
                // Both name columns return the SeismicMarker object itself rather than a string.
                return ws == null ? null : ws;
            case COL_WS_COLOUR:
                return ws != null ? ws.getColour() : null;
            case COL_ARROW:
                // Autoboxed to a Boolean: true only when both markers exist and the WS marker's
                // status is STORED.
                return (ws != null && db != null && ws.getStatus() == SbugsStatus.STORED);
            case COL_DB_DEPTH:
                return (db != null) ? DepthUtils.convFromM(db.getDepth(), DepthUnits.getUnits(units)) : null;
            case COL_DB_NAME:
                return db != null ? db : null;
            case COL_DB_COLOUR:
                return db != null ? db.getColour() : null;
            default:
                return "";
        }
    }

    /**
     * Indices outside the seven columns fall to the default branch.
     */
    @Override
    public Class getColumnClass(int c) {
        switch (c) {
            case COL_WS_DEPTH:
                return DoubleStatus.class;
            case COL_WS_NAME:
                return StringStatus.class;
            case COL_ARROW:
                return Boolean.class;
            case COL_WS_COLOUR:
            case COL_DB_COLOUR:
                return Color.class;
            case COL_DB_DEPTH:
                return Double.class;
            case COL_DB_NAME:
                return StringStatus.class;
            default:
                return SeismicMarker.class;
        }
    }

}
