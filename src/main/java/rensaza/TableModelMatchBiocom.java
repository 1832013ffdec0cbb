/*
 * Shows pairs of Biocom records as rows of a nine-column Swing table, with four ws columns, a flag
 * column and four db columns. Rows come from the shared MatchData, where either side of a pair may
 * be null. Every cell read first pushes the model's units into the displayUnits of each present
 * sample, so Sample cells follow units without any separate refresh. Exceptions thrown while
 * building a cell value are printed, and their message is returned as the cell's text.
 */
package rensaza;

import javax.swing.table.AbstractTableModel;

import model3.Biocom;
import model3.Sample;

import util.MatchData;
import util.status.StringStatus;

// TableModel for the Biocom match table.

class TableModelMatchBiocom extends AbstractTableModel {
    final static int COL_WS_SAMPLE_FROM = 0;
    final static int COL_WS_SAMPLE_TO = 1;
    final static int COL_WS_ANALYST = 2;
    final static int COL_WS_TEXT = 3;
    final static int COL_ARROW = 4;
    final static int COL_DB_SAMPLE_FROM = 5;
    final static int COL_DB_SAMPLE_TO = 6;
    final static int COL_DB_ANALYST = 7;
    final static int COL_DB_TEXT = 8;

    final static String[] colTitles = {"From", "To", "Analyst", "Text", "",
                        "From", "To", "Analyst", "Text"};
    final static int[] colWidths = {30, 30, 20, 70, 20, 30, 30, 20, 70};

    /**
     * Written into each sample's displayUnits on every getValueAt, so changing it takes effect on
     * the next repaint.
     */
    char units = 'M';

    MatchData data = new MatchData();

    public int getRowCount() {
	return data.size();
    }
    public int getColumnCount() {
	return colTitles.length;
    }
    public Object getValueAt(int rowIndex, int columnIndex) {
        MatchData.MatchPair mp = data.get(rowIndex);

        if (mp == null)
            return "";

        Biocom ws = (Biocom) mp.getWs();
        Biocom db = (Biocom) mp.getDb();

        // The top sample is always dereferenced, while the base sample is optional and set only
        // when present. Every Biocom here must therefore have a top sample.
        if (ws != null) {
            ws.getTopSample().displayUnits = units;
            if (ws.getBaseSample() != null)
                ws.getBaseSample().displayUnits = units;
        }
        if (db != null) {
            db.getTopSample().displayUnits = units;
            if (db.getBaseSample() != null)
                db.getBaseSample().displayUnits = units;
        }
	try {
            Object value = "";
	    // value starts as "", so an unknown column index returns an empty string rather than null.
	    switch(columnIndex) {
            case COL_WS_SAMPLE_FROM:
                value = (ws == null ? null : ws.getTopSample());
                break;
            case COL_WS_SAMPLE_TO:
                value = (ws == null ? null : ws.getBaseSample());
                break;
            case COL_WS_ANALYST:
                // Analyst and text are wrapped with the ws record's status; the matching db
                // columns return plain strings.
                value = (ws == null ? null : new StringStatus(ws.getAnalystString(), ws.getStatus()));
                break;
            case COL_WS_TEXT:
                value = (ws == null ? null : new StringStatus(ws.getText(), ws.getStatus()));
                break;
            case COL_ARROW:
                // True only when both records exist and the ws record's status equals
                // Sample.STORED.
                value = (ws != null && db != null && ws.getStatus() == Sample.STORED);
                break;
            case COL_DB_SAMPLE_FROM:
                // The db side returns toString() text, so these cells hold a String even though
                // getColumnClass reports Sample.class for them.
                value = (db != null ? db.getTopSample().toString() : null);
                break;
            case COL_DB_SAMPLE_TO:
                // Yields null when there is no db record or when it has no base sample.
                value = (db != null && db.getBaseSample() != null ? db.getBaseSample().toString() : null);
                break;
            case COL_DB_ANALYST:
                value = (db != null ? db.getAnalystString() : null);
                break;
            case COL_DB_TEXT:
                value = (db != null ? db.getText() : null);
                break;
	    }
            return value;
	}
	catch (Exception err) {
	    err.printStackTrace();
	    return err.getMessage();
	}
    }

    public Class getColumnClass(int c) {
        switch (c) {
        case COL_WS_SAMPLE_FROM:
        case COL_WS_SAMPLE_TO:
            return Sample.class;
        case COL_WS_ANALYST:
        case COL_WS_TEXT:
            return StringStatus.class;
        case COL_ARROW:
            return Boolean.class;
        case COL_DB_SAMPLE_FROM:
        case COL_DB_SAMPLE_TO:
            return Sample.class;
        default:
            // This covers the db analyst and db text columns and any unknown index.
            return String.class;
        }
    }
}
