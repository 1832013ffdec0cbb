/*
 * Shows one row per MatchData pair, with a workspace analysis (the donor side, ws) on the left and
 * a database analysis (the host side, db) on the right, separated by an arrow column. Either side
 * of a pair may be null, and each column checks its own side before reading it. Donor cells are
 * wrapped in StringStatus carrying the workspace analysis status, while host cells are returned as
 * plain values. Environment terms for the donor come from the workspace field, and for the host
 * from that analysis's own database.
 */
package rensaza;

import java.sql.SQLException;

import javax.swing.table.AbstractTableModel;

import model3.EnvScheme;
import model3.SBdb;
import model3.Sample;
import model3.Smpdtl;

import util.MatchData;
import util.SB;
import util.SBException;
import util.status.StringStatus;

class TableModelMatchAnalyses extends AbstractTableModel {

    /**
     * Used only to look up the donor's environment scheme, so it must be set before any pair with
     * a workspace side is shown.
     */
    SBdb workspace;
    /**
     * The 31 indexes run donor 0 to 14, arrow 15 and host 16 to 30; each host index is its donor
     * counterpart plus 16.
     */
    static final int
            COL_DONOR_SAMPLE = 0,
            COL_DONOR_ANALYST = 1,
            COL_DONOR_NUMBER = 2,
            COL_DONOR_MODIFIED = 3,
            COL_DONOR_OCCS = 4,
            COL_DONOR_STATUS = 5,
            COL_DONOR_NOTES = 6,
            COL_DONOR_WEIGHT = 7,
            COL_DONOR_COARSE = 8,
            COL_DONOR_MED = 9,
            COL_DONOR_FINE = 10,
            COL_DONOR_FOV = 11,
            COL_DONOR_PROX = 12,
            COL_DONOR_DIST = 13,
            COL_DONOR_SRC = 14,
            COL_ARROW = 15,
            COL_HOST_SAMPLE = 16,
            COL_HOST_ANALYST = 17,
            COL_HOST_NUMBER = 18,
            COL_HOST_MODIFIED = 19,
            COL_HOST_OCCS = 20,
            COL_HOST_STATUS = 21,
            COL_HOST_NOTES = 22,
            COL_HOST_WEIGHT = 23,
            COL_HOST_COARSE = 24,
            COL_HOST_MED = 25,
            COL_HOST_FINE = 26,
            COL_HOST_FOV = 27,
            COL_HOST_PROX = 28,
            COL_HOST_DIST = 29,
            COL_HOST_SRC = 30;
    /**
     * One title per column index; the empty title sits over the arrow column.
     */
    static final String[] colTitles = {
        "Sample",
        "Analyst",
        "No.",
        "Modified",
        "Occs",
        "Status",
        "Notes",
        "Weight",
        "Coarse",
        "Medium",
        "Fine",
        "FOV",
        "Proximal",
        "Distal",
        "Source",
        "",
        "Sample",
        "Analyst",
        "No.",
        "Modified",
        "Occs",
        "Status",
        "Notes",
        "Weight",
        "Coarse",
        "Medium",
        "Fine",
        "FOV",
        "Proximal",
        "Distal",
        "Source",};
    /**
     * 31 widths, one per column in the same order as colTitles.
     */
    static final int[] colWidths = {
        50, 20, 10, 40, 20, 50,
        50, 20, 20, 20, 20, 20,
        20, 20, 20, 20, 50, 20, 10, 40, 20, 50,
        50, 20, 20, 20, 20, 20, 20, 20, 20};
    /**
     * Copied into each sample's displayUnits whenever a cell of its row is read.
     */
    char units = 'M';
    MatchData data = new MatchData();

    @Override
    public int getRowCount() {
        // MatchData is created with the field, so the row count never reads from a null list.
        return data.size();
    }

    @Override
    public int getColumnCount() {
        return colTitles.length;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        MatchData.MatchPair pair = data.get(rowIndex);
        // A missing pair shows blank in every column.
        if (pair == null) {
            return "";
        }
        Smpdtl ws = (Smpdtl) pair.getWs();
        Smpdtl db = (Smpdtl) pair.getDb();
        // Units are set on the samples before any value is returned, so sample cells are drawn in
        // the current units.
        if (ws != null) {
            ws.getSample().displayUnits = units;
        }
        if (db != null) {
            db.getSample().displayUnits = units;
        }
        EnvScheme envScheme = null;
        try {
            if (ws != null) {
                // Looked up on every cell request for a row with a workspace side, whatever the
                // column; a lookup error ends in the catch below.
                envScheme = workspace.getEnvScheme(ws.getHeader().getEnvSchID());
            }

            switch (columnIndex) {
                case COL_DONOR_ANALYST:
                    return ws == null
                            ? null : new StringStatus(ws.getAnalystAbr(), ws.getStatus());

                case COL_DONOR_COARSE:
                    // A zero count shows as blank; fine, FOV, medium and weight follow the same
                    // rule.
                    return ws == null
                            ? null : new StringStatus(ws.getCoarse() == 0 ? "" : String.valueOf(ws.getCoarse()), ws.getStatus());
                case COL_DONOR_DIST:
                    return ws == null
                            ? null : new StringStatus(envScheme == null || envScheme.getTerm(ws.getDistal()).equals("<no term>")
                                            ? "" : envScheme.getTerm(ws.getDistal()), ws.getStatus());
                case COL_DONOR_FINE:
                    return ws == null
                            ? null : new StringStatus(ws.getFine() == 0 ? "" : String.valueOf(ws.getFine()), ws.getStatus());
                case COL_DONOR_FOV:
                    return ws == null
                            ? null : new StringStatus(ws.getFOV() == 0 ? "" : String.valueOf(ws.getFOV()), ws.getStatus());
                case COL_DONOR_MED:
                    return ws == null
                            ? null : new StringStatus(ws.getMedium() == 0 ? "" : String.valueOf(ws.getMedium()), ws.getStatus());
                case COL_DONOR_MODIFIED:
                    return ws == null
                            ? null : new StringStatus(ws.getModified() == null ? "" : SB.df.format(ws.getModified()), ws.getStatus());
                case COL_DONOR_NOTES:
                    return ws == null
                            ? null : new StringStatus(ws.getNotes(), ws.getStatus());
                case COL_DONOR_NUMBER:
                    return ws == null
                            ? null : new StringStatus("" + ws.getAnalyNo(), ws.getStatus());
                case COL_DONOR_OCCS:
                    return ws == null
                            ? null : new StringStatus(ws.getNOccs() > 0 ? "" + ws.getNOccs() : ws.getAnalysisType().getString(), ws.getStatus());
                case COL_DONOR_PROX:
                    return ws == null
                            ? null : new StringStatus(envScheme == null || envScheme.getTerm(ws.getProximal()).equals("<no term>")
                                            ? "" : envScheme.getTerm(ws.getProximal()), ws.getStatus());
                case COL_DONOR_SAMPLE:
                    // Returns the Sample itself with no status wrapper, which is why
                    // getColumnClass reports Sample for this column.
                    return ws == null ? null : ws.getSample();
                case COL_DONOR_SRC:
                    return ws == null
                            ? null : new StringStatus(ws.getSource(), ws.getStatus());
                case COL_DONOR_STATUS:
                    return ws == null
                            ? null : new StringStatus(ws.getAnalysisType().getString(), ws.getStatus());
                case COL_DONOR_WEIGHT:
                    return ws == null
                            ? null : new StringStatus(ws.getWeight() == 0 ? "" : String.valueOf(ws.getWeight()),
                                            ws.getStatus());

                case COL_ARROW:
                    // Shows TableModelSB.linked only when both sides exist and the workspace
                    // analysis is stored; every other combination shows unlinked.
                    return ws != null && (db != null) && ws.getStatus() == Sample.STORED ? TableModelSB.linked : TableModelSB.unlinked;
                case COL_HOST_ANALYST:
                    return (db != null)
                            ? db.getAnalystAbr() : null;
                case COL_HOST_COARSE:
                    return (db == null)
                            ? ""
                            : (db.getCoarse() == 0 ? "" : db.getCoarse());
                case COL_HOST_DIST:
                    if (db == null) {
                        return "";
                    }
                    // The term is looked up only when both the scheme ID and the distal term ID
                    // are positive, so unset IDs never reach the database.
                    if (db.getHeader().getEnvSchID() <= 0) {
                        return "";
                    }
                    if (db.getDistal() <= 0) {
                        return "";
                    }
                    // Uses the host analysis's own database rather than the workspace, so host
                    // terms come from the database-side scheme.
                    return db.getDatabase().getEnvScheme(db.getHeader().getEnvSchID()).getTerm(db.getDistal());
                case COL_HOST_FINE:
                    return (db == null)
                            ? "" : (db.getFine() == 0 ? "" : db.getFine());

                case COL_HOST_FOV:
                    return (db == null)
                            ? "" : (db.getFOV() == 0 ? "" : db.getFOV());

                case COL_HOST_MED:
                    return (db == null)
                            ? "" : (db.getMedium() == 0 ? "" : db.getMedium());

                case COL_HOST_MODIFIED:
                    // A missing side or a missing date returns null here rather than an empty
                    // string.
                    return (db == null || db.getModified() == null)
                            ? null
                            : SB.df.format(db.getModified());

                case COL_HOST_NOTES:
                    return (db == null)
                            ? "" : db.getNotes();

                case COL_HOST_NUMBER:
                    return (db != null)
                            ? ("" + db.getAnalyNo()) : null;

                case COL_HOST_OCCS:
                    return (db == null)
                            ? ""
                            : (db.getNOccs() > 0 ? "" + db.getNOccs() : db.getAnalysisType().getString());

                case COL_HOST_PROX:
                    if (db == null) {
                        return "";
                    }
                    if (db.getHeader().getEnvSchID() <= 0) {
                        return "";
                    }
                    if (db.getProximal() <= 0) {
                        return "";
                    }
                    // Same guards as the distal column, applied to the proximal term.
                    return db.getDatabase().getEnvScheme(db.getHeader().getEnvSchID())
                            .getTerm(db.getProximal());
                case COL_HOST_SAMPLE:
                    return (db != null)
                            ? db.getSample() : null;

                case COL_HOST_SRC:
                    return (db == null)
                            ? "" : db.getSource();

                case COL_HOST_STATUS:
                    return (db == null) ? "" : db.getAnalysisType().getString();

                case COL_HOST_WEIGHT:
                    return (db == null) ? "" : (db.getWeight() == 0 ? "" : db.getWeight());

                default:
                    return "";
            }
        } catch (SBException | SQLException e) {
            e.printStackTrace();
            return e.getMessage();
        }
    }

    @Override
    public Class getColumnClass(int c) {
        switch (c) {

            // The sample columns report Sample so the table can pick a renderer for sample
            // objects.
            case COL_DONOR_SAMPLE:
            case COL_HOST_SAMPLE:
                return Sample.class;

            case COL_DONOR_ANALYST:
            case COL_DONOR_NUMBER:
            case COL_DONOR_MODIFIED:
            case COL_DONOR_OCCS:
            case COL_DONOR_STATUS:
            case COL_DONOR_NOTES:
            case COL_DONOR_WEIGHT:
            case COL_DONOR_COARSE:
            case COL_DONOR_MED:
            case COL_DONOR_FINE:
            case COL_DONOR_FOV:
            case COL_DONOR_PROX:
            case COL_DONOR_DIST:
            case COL_DONOR_SRC:
                // Every donor column except the sample reports StringStatus, matching the wrapper
                // built in getValueAt.
                return StringStatus.class;

            case COL_ARROW:
                return Boolean.class;

            default:
                // Host columns other than the sample fall here and report String.
                return String.class;
        }
    }
}
