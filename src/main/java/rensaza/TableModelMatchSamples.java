/*
 * Shows a MatchData list of paired samples in nine columns: WS top, base, type and label, a link
 * flag, then the same four for the DB side. WS cells are wrapped with the sample's status, and DB
 * cells are plain values. WS depths go through DepthUtils with units and wellType. DB depths use
 * the sample's own getters, which take the unit's char code. An exception while building a cell is
 * printed, and its message is returned as the cell value.
 */
package rensaza;

import com.stratadata.model3.well.SectionType;
import com.stratadata.util.depth.DepthUnits;
import com.stratadata.util.depth.DepthUtils;

import javax.swing.table.AbstractTableModel;

import model3.Sample;

import util.MatchData;
import util.status.DoubleStatus;
import util.status.StringStatus;

class TableModelMatchSamples extends AbstractTableModel {

    static final int COL_DONOR_TOP = 0;
    static final int COL_DONOR_BASE = 1;
    static final int COL_DONOR_TYPE = 2;
    static final int COL_DONOR_LABEL = 3;
    static final int COL_ARROW = 4;
    static final int COL_HOST_TOP = 5;
    static final int COL_HOST_BASE = 6;
    static final int COL_HOST_TYPE = 7;
    static final int COL_HOST_LABEL = 8;

    static final String[] colTitles = {
            "Top", "Base", "Type", "Label", "",
            "Top", "Base", "Type", "Label"
    };

    static final int[] colWidths = {
            30, 30, 30, 40, 20,
            30, 30, 30, 40
    };


    /**
     * These set the display unit for all depth columns; wellType is used only for the WS side.
     */
    DepthUnits units = DepthUnits.M;
    SectionType wellType = SectionType.WELL;

    MatchData data = new MatchData();
    /**
     * Link-column values kept in this class rather than taken from TableModelSB.
     */
    static final Boolean linked = true;
    static final Boolean unlinked = false;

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
        Sample ws = (Sample) pair.getWs();
        Sample db = (Sample) pair.getDb();

        try {
            switch (columnIndex) {
                case COL_DONOR_TOP:
                    // A WS sample may have no top or base depth, and a null depth gives an empty
                    // cell instead of being converted.
                    return ws == null || ws.getTopDepth()==null? null : new DoubleStatus(DepthUtils.convFromM(
                            ws.getTopDepth(), units, wellType),
                            ws.getStatus());
                case COL_DONOR_BASE:
                    return ws == null || ws.getBaseDepth()==null? null : new DoubleStatus(DepthUtils.convFromM(
                            ws.getBaseDepth(), units, wellType),
                            ws.getStatus());
                case COL_DONOR_TYPE:
                    // The sample type is shown by its abbreviation.
                    return ws == null ? null : new StringStatus(ws.getType().getAbr(), ws.getStatus());
                case COL_DONOR_LABEL:
                    return ws == null ? null : new StringStatus(ws.getLabel(), ws.getStatus());
                case COL_ARROW:
                    // Linked only when both samples exist and the WS sample is Sample.STORED.
                    return (ws != null && db != null && ws.getStatus() == Sample.STORED) ? linked : unlinked;
                case COL_HOST_TOP:
                    // On the DB side, hasTopDepth and hasBaseDepth play the role of the WS null
                    // checks.
                    return (db != null && db.hasTopDepth()) ? db.getTopDepth( units.getChar()) : null;
                case COL_HOST_BASE:
                    return (db != null &&  db.hasBaseDepth()) ? db.getBaseDepth( units.getChar()) : null;
                case COL_HOST_TYPE:
                    return (db == null) ? null : db.getType().getAbr();
                case COL_HOST_LABEL:
                    return (db == null) ? null : db.getLabel();
                // Indices outside the nine columns give an empty string.
                default:
                    return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return e.getMessage();
        }
    }

    /**
     * The DB type and label columns, and unknown indices, report String.
     */
    @Override
    public Class getColumnClass(int c) {
        switch (c) {
            case COL_DONOR_TOP:
            case COL_DONOR_BASE:
                return DoubleStatus.class;
            case COL_DONOR_TYPE:
            case COL_DONOR_LABEL:
                return StringStatus.class;
            case COL_ARROW:
                return Boolean.class;
            case COL_HOST_TOP:
            case COL_HOST_BASE:
                return Double.class;
            default:
                return String.class;
        }

    }

}
