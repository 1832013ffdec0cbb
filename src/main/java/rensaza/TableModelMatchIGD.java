/*
 * Lists IGDScheme objects one per row, with no MatchData. The right-hand column shows each
 * scheme's getLink() value, and the flag column is true whenever that link is non-null. getValueAt
 * reads the row's scheme and wraps its type name and text with the scheme's status. setUpTable
 * applies the titles, widths and renderers to a JTable that already uses this model.
 */
package rensaza;

import com.stratadata.util.ui.table.TableUtils;

import java.util.LinkedList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

import rensaza.table.ArrowCellRenderer;

import model3.IGDInterval;
import model3.IGDScheme;

import util.status.SbugsStatusRenderer;
import util.status.StringStatus;

// TableModel for the IGD Schemes table.
// List of matches.

class TableModelMatchIGD extends AbstractTableModel {
    final static int COL_DONOR_TYPE = 0;
    final static int COL_DONOR_SCHEME = 1;
    final static int COL_ARROW = 2;
    final static int COL_HOST_SCHEME = 3;

    final static String[] colTitles = {"Type", "Scheme", "", " Matching Scheme"};
    final static int[] colWidths = {60, 100, 20, 100};

    /**
     * Raw LinkedList and direct get(rowIndex), so each cell read walks the list from one end; row
     * order is list order.
     */
    List<IGDScheme> list = new LinkedList();

    public int getRowCount() {
	return list.size();
    }
    public int getColumnCount() {
	return colTitles.length;
    }
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Read outside the try, so a bad row index throws to the caller instead of becoming a
        // message cell.
        IGDScheme is = list.get(rowIndex);
	try {
            Object value = "";
	    switch(columnIndex) {
            case COL_DONOR_TYPE:
                // IGDInterval.getIGDName turns the scheme's numeric IGD type into the text shown,
                // tagged with the scheme's status.
                value = new StringStatus(IGDInterval.getIGDName(is.getIGDType()), is.getStatus());
                break;
            case COL_DONOR_SCHEME:
                value = new StringStatus(is.toString(), is.getStatus());
                break;
            case COL_ARROW:
                value = is.getLink() != null;
                break;
            case COL_HOST_SCHEME:
                value = is.getLink();
                break;
	    }
            return value;
	}
	catch (Exception err) {
	    err.printStackTrace();
	    return err.getMessage();
	}
    }

    public void setValueAt(Object val, int rowIndex, int columnIndex) {
        IGDScheme is = list.get(rowIndex);
        try {
            switch (columnIndex) {
            case COL_HOST_SCHEME:
            {
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    public Class getColumnClass(int c) {
        switch (c) {
        case COL_DONOR_TYPE:
        case COL_DONOR_SCHEME:
            return StringStatus.class;
        case COL_ARROW:
            return Boolean.class;
        case COL_HOST_SCHEME:
            return IGDScheme.class;
        default:
            return String.class;
        }
    }

    /**
     * Every cell reports not editable, so JTable never starts an editor and never calls setValueAt
     * from user edits.
     */
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    void setUpTable(JTable table) {
        TableUtils.setTableHeaderBold(table);

        TableColumnModel tcm = table.getTableHeader().getColumnModel();

        // The flag column is capped at its 20-pixel width so it stays narrow when the table is
        // resized.
        tcm.getColumn(COL_ARROW).setMaxWidth(colWidths[COL_ARROW]);

        // Walks the table's actual column count, so the table must have no more than the four
        // columns the arrays cover.
        for (int i=0; i<tcm.getColumnCount(); i++) { 
            tcm.getColumn(i).setHeaderValue(colTitles[i]);
            tcm.getColumn(i).setPreferredWidth(colWidths[i]);
        }

        // Renderers are chosen by column class, so they depend on getColumnClass returning
        // StringStatus and Boolean for those columns.
        table.setDefaultRenderer(StringStatus.class, new SbugsStatusRenderer());
        table.setDefaultRenderer(Boolean.class, new ArrowCellRenderer());

        // Column reordering is turned off, which keeps the header order identical to the COL_
        // indices used throughout.
        table.getTableHeader().setReorderingAllowed(false);
    }

}
