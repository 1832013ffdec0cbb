/*
 * Shows pairs of IGDIntervalZone objects from a typed MatchData as rows of a twelve-column Swing
 * table, with six ws columns, a flag column and five db columns. Each cell read first copies the
 * model's units into the top and base samples of both present zones, then picks the value for the
 * requested column. Exceptions raised while building that value are printed and returned as text.
 * setUpTable uses the same units to build the per-column sample renderers and adds class-based
 * renderers for status strings and the flag. It also locks the column order.
 */
package rensaza;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

import rensaza.table.ArrowCellRenderer;
import rensaza.table.SampleRenderer;
import rensaza.table.SampleStatusRenderer;

import model3.IGDIntervalZone;
import model3.Sample;
import model3.WellInterp;
import model3.WsWell;

import util.MatchData;
import util.SB;
import util.status.SbugsStatusRenderer;
import util.status.StringStatus;

// TableModel for the IGD Intervals table.
// List of matches.

class TableModelMatchIGDInterval extends AbstractTableModel {
    final static int COL_WS_SAMPLE =    0;
    final static int COL_DONOR_BASE =   1;
    final static int COL_DONOR_SCHEME = 2;
    final static int COL_DONOR_LEVEL =  3;
    final static int COL_DONOR_ZONE =   4;
    final static int COL_CONFLICT =     5;
    final static int COL_ARROW =        6;
    final static int COL_HOST_TOP =     7;
    final static int COL_HOST_BASE =    8;
    final static int COL_HOST_SCHEME =  9;
    final static int COL_HOST_LEVEL =  10;
    final static int COL_HOST_ZONE =   11;

    /**
     * Twelve titles and widths, one per COL_ constant from 0 to 11. getColumnCount and setUpTable
     * both depend on these lengths matching.
     */
    final static String[] colTitles = {"Top", "Base", "Scheme", "Level", "Interval", "Conflict", "",
                        "Top", "Base", "Scheme", "Level", "Interval"};
    final static int[] colWidths = {30, 30, 40, 30, 80, 80, 20, 30, 30, 40, 30, 80};

    /**
     * Read twice: by getValueAt on every cell, and by setUpTable when it constructs the sample
     * renderers.
     */
    char units = 'M';
    WsWell wsWell;
    WellInterp wsInterp, dbInterp;
    int igdType;

    MatchData<IGDIntervalZone> data = new MatchData();

    public int getRowCount() {
	return data.size();
    }
    public int getColumnCount() {
	return colTitles.length;
    }
    public Object getValueAt(int rowIndex, int columnIndex) {
        MatchData.MatchPair<IGDIntervalZone> mp = data.get(rowIndex);

        if (mp == null)
            return "";

        IGDIntervalZone ws = mp.getWs();
        IGDIntervalZone db = mp.getDb();

        // Both samples of a present zone are dereferenced with no null check, so every zone placed
        // in data needs a top and a base sample. This code runs outside the try block.
        if (ws != null) {
            ws.getTopSample().displayUnits = units;
            ws.getBaseSample().displayUnits = units;
        }
        if (db != null) {
            db.getTopSample().displayUnits = units;
            db.getBaseSample().displayUnits = units;
        }
	try {
            Object value = "";
	    switch(columnIndex) {
            case COL_WS_SAMPLE:
                value = (ws == null ? null : ws.getTopSample());
                break;
            case COL_DONOR_BASE:
                value = (ws == null ? null : ws.getBaseSample());
                break;
            case COL_DONOR_SCHEME:
                // The ws scheme name is built by getSchemeName(true, true), while the db side
                // calls the no-argument getSchemeName; the two columns may therefore differ in
                // format.
                value = (ws == null ? null : new StringStatus(ws.getSchemeName(true, true), ws.getStatus()));
                break;
            case COL_DONOR_LEVEL:
                value = (ws == null ? null : new StringStatus(ws.getHierString(), ws.getStatus()));
                break;
            case COL_DONOR_ZONE:
                // The zone object itself is returned and tagged only by getColumnClass as
                // StringStatus. The renderer picked for that class receives an IGDIntervalZone.
                value = (ws == null ? null : ws);
                break;

            case COL_CONFLICT:
                // The conflict reason exists only on the ws side; there is no db counterpart
                // column.
                value = (ws == null ? null : new StringStatus(ws.getConflictReason(), ws.getStatus()));
                break;
            case COL_ARROW:
                // True only when both zones exist and the ws zone's status equals Sample.STORED.
                // For example, a paired zone whose status is still not STORED shows no flag.
                value = (ws != null && db != null && ws.getStatus() == Sample.STORED);
                break;
            case COL_HOST_TOP:
                value = (db != null ? db.getTopSample() : null);
                break;
            case COL_HOST_BASE:
                value = (db != null ? db.getBaseSample() : null);
                break;
            case COL_HOST_SCHEME:
                value = (db != null ? db.getSchemeName() : null);
                break;
            case COL_HOST_LEVEL:
                value = (db != null ? db.getHierString() : null);
                break;
            case COL_HOST_ZONE:
                value = (db == null ? null : db);
                break;
	    }
            return value;
	}
	catch (Exception err) {
	    err.printStackTrace();
	    return err.getMessage();
	}
    }

    /**
     * The host scheme and host level columns, plus any unknown index, fall to String.class through
     * default.
     */
    public Class getColumnClass(int c) {
        switch (c) {
        case COL_WS_SAMPLE:
        case COL_DONOR_BASE:
            return Sample.class;
        case COL_DONOR_SCHEME:
        case COL_DONOR_LEVEL:
        case COL_DONOR_ZONE:
        case COL_CONFLICT:
            return StringStatus.class;
        case COL_ARROW:
            return Boolean.class;
        case COL_HOST_TOP:
        case COL_HOST_BASE:
            return Sample.class;
        case COL_HOST_ZONE:
            return IGDIntervalZone.class;
        default:
            return String.class;
        }
    }

    /**
     * A switch holding only default, so every cell is read-only.
     */
    public boolean isCellEditable(int row, int col) {
        switch (col) {
        default:
            return false;
        }
    }

    void setUpTable(JTable table) {
        SB.setTableHeaderBold(table);

        TableColumnModel tcm = table.getTableHeader().getColumnModel();

        // Titles and preferred widths are applied by position. The table must expose no more than
        // the twelve columns the arrays cover.
        for (int i=0; i<tcm.getColumnCount(); i++) { 
            tcm.getColumn(i).setHeaderValue(colTitles[i]);
            tcm.getColumn(i).setPreferredWidth(colWidths[i]);
        }
        // Set after the loop; the preferred width of 20 equals this maximum, so the flag column
        // stays at 20 pixels.
        tcm.getColumn(COL_ARROW).setMaxWidth(colWidths[COL_ARROW]);
        // Renderers set on a TableColumn take precedence over JTable's class defaults, so the two
        // ws sample columns use this one shared instance.
        SampleStatusRenderer ssr = new SampleStatusRenderer(units);
        ssr.setShowUnits(true);
        ssr.setShowLabels(true);
        tcm.getColumn(COL_WS_SAMPLE).setCellRenderer(ssr);
        tcm.getColumn(COL_DONOR_BASE).setCellRenderer(ssr);

        // A separate renderer type serves the db sample columns, which carry no status wrapper.
        SampleRenderer sr = new SampleRenderer(units);
        sr.setShowUnits(true);
        sr.setShowLabels(true);
        tcm.getColumn(COL_HOST_TOP).setCellRenderer(sr);
        tcm.getColumn(COL_HOST_BASE).setCellRenderer(sr);

        table.setDefaultRenderer(StringStatus.class, new SbugsStatusRenderer());
        table.setDefaultRenderer(Boolean.class, new ArrowCellRenderer());

        table.getTableHeader().setReorderingAllowed(false);
    }
}
