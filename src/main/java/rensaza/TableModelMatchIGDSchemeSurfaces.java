/*
 * Shows pairs of Surface objects from a typed MatchData as rows of an eight-column Swing table,
 * with three ws columns, a flag column, three db columns and a db occurrence count. getValueAt
 * returns null while data is empty. Otherwise it reads the row's pair and wraps the ws name, type
 * and age with the ws surface's status. Exceptions are printed and returned as message text.
 * setUpTable sets titles, widths and renderers on a JTable that uses this model, and it locks the
 * column order.
 */
package rensaza;

import com.stratadata.util.ui.table.TableUtils;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

import rensaza.table.ArrowCellRenderer;

import model3.IGDScheme;
import model3.Surface;

import util.MatchData;
import util.SB;
import util.status.SbugsStatusRenderer;
import util.status.StringStatus;

class TableModelMatchIGDSchemeSurfaces extends AbstractTableModel {
    final static int COL_WS_NAME = 0;
    final static int COL_WS_TYPE = 1;
    final static int COL_WS_AGE = 2;
    final static int COL_ARROW = 3;
    final static int COL_DB_NAME = 4;
    final static int COL_DB_TYPE = 5;
    final static int COL_DB_AGE = 6;
    /**
     * The value comes from db.getNoccs(false) and appears only when a db surface exists.
     */
    final static int COL_HOST_OCCS = 7; // occs in db

    /**
     * These arrays are instance fields, unlike the static arrays in the other match models, so a
     * single model could change its own titles or widths. They hold eight entries to match the
     * COL_ constants.
     */
    String[] colTitles = {"Surface", "Type", "Age", "", "Surface", "Type", "Age", "Occs"};
    int[] colWidths = {100, 30, 30, 20, 100, 30, 30, 10};

    IGDScheme scheme;

    MatchData<Surface> data = new MatchData();

    public int getRowCount() {
	return data.size();
    }
    public int getColumnCount() {
	return colTitles.length;
    }
    public Object getValueAt(int rowIndex, int columnIndex) {
        // The empty check comes before any data.get call. With no rows at all, every cell is null.
        if (data.size() == 0)
            return null;

	try {
            MatchData.MatchPair<Surface> mp = data.get(rowIndex);

            if (mp == null)
                return "";

            Surface ws = mp.getWs();
            Surface db = mp.getDb();

            Object value = "";
	    switch(columnIndex) {
            case COL_WS_NAME:
                value = (ws != null ? new StringStatus(ws.getName(), ws.getStatus()) : null);
                break;
            case COL_WS_TYPE:
                value = (ws != null ? new StringStatus(ws.getTypeString(), ws.getStatus()) : null);
                break;
            case COL_WS_AGE:
                // The age is formatted by SB.floatString with an argument of 3 and tagged with the
                // ws status.
                value = (ws != null ? new StringStatus(SB.floatString(ws.getAge(), 3), ws.getStatus()) : null);
                break;

            case COL_ARROW:
                // True whenever both surfaces exist; unlike the other match tables, no status is
                // checked.
                value = (ws != null && db != null);
                break;
            case COL_DB_NAME:
                value = (db != null ? db.getName() : null);
                break;
            case COL_DB_TYPE:
                // A missing db surface gives "" for type and age but null for name and
                // occurrences, so these two cells render as empty text.
                value = (db != null ? db.getTypeString() : "");
                break;
            case COL_DB_AGE:
                value = (db != null ? SB.floatString(db.getAge(), 3) : "");
                break;
            case COL_HOST_OCCS:
                value = (db != null ? db.getNoccs(false) : null);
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
        case COL_WS_NAME:
        case COL_WS_TYPE:
        case COL_WS_AGE:
            return StringStatus.class;
        case COL_ARROW:
            return Boolean.class;
        case COL_DB_NAME:
        case COL_DB_TYPE:
        case COL_DB_AGE:
        // The db columns, the occurrence column and any unknown index all report String.class.
        default:
            return String.class;
        }
    }

    void setUpTable(JTable table) {
        // A row with an arrow means "Matched".

        TableUtils.setTableHeaderBold(table);

        TableColumnModel tcm = table.getTableHeader().getColumnModel();

        // Titles and widths are applied by position and depend on the table having at most the
        // eight columns the arrays cover.
        for (int i=0; i<tcm.getColumnCount(); i++) { 
            tcm.getColumn(i).setHeaderValue(colTitles[i]);
            tcm.getColumn(i).setPreferredWidth(colWidths[i]);
        }
        // Applied after the loop, so the flag column's preferred and maximum widths are both 20
        // pixels.
        tcm.getColumn(COL_ARROW).setMaxWidth(colWidths[COL_ARROW]);

        // Renderers are chosen by the classes from getColumnClass: ws cells get the status
        // renderer and the flag column gets the arrow renderer.
        table.setDefaultRenderer(StringStatus.class, new SbugsStatusRenderer());
        table.setDefaultRenderer(Boolean.class, new ArrowCellRenderer());

        table.getTableHeader().setReorderingAllowed(false);
    }
}
