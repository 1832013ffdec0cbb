/*
 * Shows a MatchData list of paired lithology entries in seven columns: WS top, base and lithology,
 * a link flag, then the DB counterparts. A side that is a LithQualifier gets an empty base, and
 * any other LithBase is cast to LithInterval to read its base. Depths are converted from metres
 * using the units field and the section type of the well field, so well must be set before depth
 * cells are read. An exception while building a cell is printed, and its message is returned as
 * the cell value.
 */
package rensaza;

import com.stratadata.util.depth.DepthUnits;
import com.stratadata.util.depth.DepthUtils;

import javax.swing.table.AbstractTableModel;

import model3.LithBase;
import model3.LithInterval;
import model3.LithQualifier;
import model3.WsWell;

import util.MatchData;
import util.status.DoubleStatus;
import util.status.StringStatus;

/**
 * TableModel containing WS and DB lith intervals side by side, with linked indicator.
 * Also displays depths in different units.
 */
class TableModelMatchIntLith extends AbstractTableModel {

    static final int COL_DONOR_TOP = 0;
    static final int COL_DONOR_BASE = 1;
    static final int COL_DONOR_LITH = 2;
    static final int COL_ARROW = 3;
    static final int COL_HOST_TOP = 4;
    static final int COL_HOST_BASE = 5;
    static final int COL_HOST_LITH = 6;

    static final String[] colTitles = {"Top", "Base", "Lithology", "", "Top", "Base", "Lithology"};
    static final int[] colWidths = {40, 40, 60, 20, 40, 40, 60};

    DepthUnits units = DepthUnits.M;

    /**
     * Every depth conversion calls well.getSectionType(), so if this is null each depth cell
     * throws inside getValueAt and shows the caught exception's message.
     */
    WsWell well;
    MatchData data = new MatchData();

    @Override
    public int getRowCount() {
        return data.size();
    }

    @Override
    public int getColumnCount() {
        return colTitles.length;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        MatchData.MatchPair pair = data.get(rowIndex);
        if (pair == null) return "";
        LithBase ws = (LithBase) pair.getWs();
        LithBase db = (LithBase) pair.getDb();

        // The try stops a failed cast or conversion from reaching the table's paint code.
        try {
            switch (columnIndex) {
                case COL_DONOR_TOP:
                    return (ws == null) ? null :
                        new DoubleStatus(
                            DepthUtils.convFromM(
                                    ws.getTopDepth(),
                                    units,
                                    well.getSectionType()),
                            ws.getStatus());
                case COL_DONOR_BASE:
                    if (ws == null) return null;
                    // A qualifier has no base depth, so the cell keeps the WS status but holds a
                    // null value.
                    if (ws instanceof LithQualifier) return new DoubleStatus(null, ws.getStatus());
                    else return new DoubleStatus(DepthUtils.convFromM(
                            ((LithInterval) ws).getBaseDepth(),
                            units, well.getSectionType()), ws.getStatus());
                case COL_DONOR_LITH:
                    // The WS lithology is shown as the toString of getLithology(), wrapped with
                    // the entry's status.
                    return (ws == null) ? null : new StringStatus(ws.getLithology().toString(), ws.getStatus());
                case COL_ARROW:
                    // Linked only when both sides exist and the WS entry is stored, as in the
                    // other match tables.
                    return (ws != null && db != null && ws.getStatus() == LithBase.STORED) ? TableModelSB.linked : TableModelSB.unlinked;
                case COL_HOST_TOP:
                    return (db != null) ? DepthUtils.convFromM(
                            db.getTopDepth(),
                            units,
                            well.getSectionType()) : null;
                case COL_HOST_BASE:
                    // A DB qualifier gives an empty base cell, just as a missing DB entry does.
                    if (db == null || db instanceof LithQualifier) return null;
                    else return (db != null) ? DepthUtils.convFromM(
                            ((LithInterval) db).getBaseDepth(),
                            units,
                            well.getSectionType()) : null;
                case COL_HOST_LITH:
                    // This shows the DB entry's own toString, whereas the WS column uses its
                    // getLithology().
                    return (db != null) ? db.toString() : null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return e.getMessage();
        }
        // Indices outside the seven columns give an empty string.
        return "";
    }

    /**
     * The DB lithology column and unknown indices report String.
     */
    @Override
    public Class getColumnClass(int c) {
        switch (c) {
            case COL_DONOR_TOP:
            case COL_DONOR_BASE:
                return DoubleStatus.class;
            case COL_DONOR_LITH:
                return StringStatus.class;
            case COL_ARROW:
                return Boolean.class;
            case COL_HOST_TOP:
            case COL_HOST_BASE:
                return Double.class;
        }
        return String.class;
    }

}
