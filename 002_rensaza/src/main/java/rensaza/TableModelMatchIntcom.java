/*
 * Shows a MatchData list of paired Intcom intervals as a nine-column Swing table: four WS columns,
 * a link flag, then four DB columns. getValueAt finds the row's pair, casts each side to Intcom
 * and converts depths from metres using the units and wellType fields. WS cells are wrapped with
 * the entry's status in DoubleStatus or StringStatus, while DB cells are plain values.
 * getColumnClass reports the matching class per column, which JTable uses to pick a renderer.
 */
package rensaza;

import com.stratadata.model3.well.SectionType;
import com.stratadata.util.depth.DepthUnits;
import com.stratadata.util.depth.DepthUtils;

import javax.swing.table.AbstractTableModel;

import model3.IGDInterval;
import model3.Intcom;
import model3.Sample;

import util.MatchData;
import util.status.DoubleStatus;
import util.status.StringStatus;

class TableModelMatchIntcom extends AbstractTableModel {

    /**
     * Column indices used by getValueAt and getColumnClass; they must match the positions in
     * colTitles and colWidths.
     */
    final static int COL_WS_TOP = 0;
    final static int COL_WS_BASE = 1;
    final static int COL_WS_TYPE = 2;
    final static int COL_WS_TEXT = 3;
    final static int COL_ARROW = 4;
    final static int COL_DB_TOP = 5;
    final static int COL_DB_BASE = 6;
    final static int COL_DB_TYPE = 7;
    final static int COL_DB_TEXT = 8;

    /**
     * getColumnCount returns this array's length, so a new column means extending this array,
     * colWidths and the index constants together.
     */
    static final String[] colTitles = {
        "From", "To", "Type", "Text", "",
        "From", "To", "Type", "Text"
    };

    static final int[] colWidths = {
        30, 30, 30, 70, 20,
        30, 30, 30, 70
    };

    /**
     * Each row index maps to one MatchPair, and either side of a pair may be null when an entry
     * has no partner.
     */
    MatchData data = new MatchData();
    DepthUnits units = DepthUnits.M;
    SectionType wellType = SectionType.WELL;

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
        // A missing pair gives an empty string in every column of that row.
        if (pair == null) return "";
        Intcom ws = (Intcom) pair.getWs();
        Intcom db = (Intcom) pair.getDb();

        switch (columnIndex) {
            case COL_WS_TOP:
                return ws == null ? null : new DoubleStatus(DepthUtils.convFromM(ws.getTopDepth(), units, wellType), ws.getStatus());
            case COL_WS_BASE:
                return ws == null ? null : new DoubleStatus(DepthUtils.convFromM(ws.getBaseDepth(), units, wellType), ws.getStatus());
            case COL_WS_TYPE:
                if (ws != null) {
                    // An IGD type code of zero or less shows as an empty type instead of a
                    // looked-up name.
                    String text = ws.getIGDType() > 0 ? IGDInterval.getIGDName(ws.getIGDType()) : "";
                    return new StringStatus(text, ws.getStatus());
                } else return null;
            case COL_WS_TEXT:
                return ws == null ? "" : new StringStatus(ws.getComments(), ws.getStatus());
            case COL_ARROW:
                // Linked only when both sides exist and the WS entry has STORED status, so a WS
                // interval with no DB partner shows unlinked.
                return (ws != null && db != null && ws.getStatus() == Sample.STORED) ? TableModelSB.linked : TableModelSB.unlinked;
            case COL_DB_TOP:
                // DB depths are converted with units only, without the wellType the WS columns
                // pass.
                return db != null ? DepthUtils.convFromM(db.getTopDepth(), units) : null;
            case COL_DB_BASE:
                return (db != null) ?  DepthUtils.convFromM(db.getBaseDepth(), units) : null;
            case COL_DB_TYPE:
                return (db != null) ?
                        (db.getIGDType() > 0 ? IGDInterval.getIGDName(db.getIGDType()) : ""): null;
            case COL_DB_TEXT:
                return (db != null) ? db.getComments() : null;
            default:
                return "";
        }
    }

    /**
     * The DB type and text columns, and any unknown index, fall through to String.
     */
    @Override
    public Class getColumnClass(int c) {
        switch (c) {
            case COL_WS_TOP:
            case COL_WS_BASE:
                return DoubleStatus.class;
            case COL_WS_TYPE:
            case COL_WS_TEXT:
                return StringStatus.class;
            case COL_ARROW:
                return Boolean.class;
            case COL_DB_TOP:
            case COL_DB_BASE:
                return Double.class;
        }
        return String.class;
    }

}
