/*
 * Shows matched well events in eleven columns: sample, event, type, discipline and analyst for
 * each side, around a link column. setUpTable fits a JTable to those columns. getValueAt reads one
 * MatchData pair per row and sets displayUnits on each present side's sample before any cell is
 * built. It also wraps donor values with the donor's status. setUpTable assigns titles and widths
 * by index and installs sample renderers for both sample columns, a status renderer for
 * StringStatus and an arrow renderer for Boolean.
 */
package rensaza;

import com.stratadata.util.ui.table.TableUtils;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

import rensaza.table.ArrowCellRenderer;
import rensaza.table.SampleRenderer;
import rensaza.table.SampleStatusRenderer;

import model3.SBdb;
import model3.Sample;
import model3.WellEvent;

import util.MatchData;
import util.status.SbugsStatusRenderer;
import util.status.StringStatus;

/**
 * Table model for displaying well events to be matched.
 */
class TableModelMatchWellEvents extends AbstractTableModel {
	static final int COL_WS_SAMPLE = 0;
	static final int COL_WS_EVENT = 1;
	static final int COL_WS_TYPE = 2;
	static final int COL_WS_DISC = 3;
	static final int COL_WS_ANALYST = 4;
	static final int COL_ARROW = 5;
	static final int COL_DB_SAMPLE = 6;
	static final int COL_DB_EVENT = 7;
	static final int COL_DB_TYPE = 8;
	static final int COL_DB_DISC = 9;
	static final int COL_DB_ANALYST = 10;
	static final String[] colTitles = { "Sample", "Event", "Type", "Disc.", "Analyst", "", "Sample", "Event", "Type", "Disc.", "Analyst" };
	static final int[] colWidths = { 30, 60, 20, 20, 20, 20, 30, 60, 20, 20, 20 };

	/**
	 * Used both for the samples' displayUnits in getValueAt and for the sample renderers built in
	 * setUpTable.
	 */
	char units = 'M';
	MatchData<WellEvent> data = new MatchData<WellEvent>();

	public int getRowCount() {
		return data.size();
	}

	public int getColumnCount() {
		return colTitles.length;
	}

	@SuppressWarnings("unchecked")
	public Object getValueAt(int rowIndex, int columnIndex) {
		MatchData.MatchPair pair = data.get(rowIndex);
		if (pair == null)
			return "";
		WellEvent ws = (WellEvent) pair.getWs();
		WellEvent db = (WellEvent) pair.getDb();
		// Writes units into the sample objects themselves on every read, so a change to units
		// appears on the next repaint.
		if (ws != null)
			ws.getSample().displayUnits = units;
		if (db != null)
			db.getSample().displayUnits = units;
		try {
			switch (columnIndex) {
			case COL_WS_SAMPLE:
				return ws == null ? null : ws.getSample();
			case COL_WS_EVENT:
				return ws == null ? null : new StringStatus(ws.getEvent().toString(), ws.getStatus());
			case COL_WS_TYPE:
				return ws == null ? null : new StringStatus(ws.getType(), ws.getStatus());
			case COL_WS_DISC:
				// A discipline ID of '\0' means none and shows as empty; any higher char is looked
				// up with SBdb.getDiscAbr.
				return ws == null ? null : new StringStatus( ws.getDiscID() > '\0' ? SBdb.getDiscAbr(ws.getDiscID()) : "", ws.getStatus());
			case COL_WS_ANALYST:
				return ws == null ? null : new StringStatus(ws.getAnalystString(), ws.getStatus());
			case COL_ARROW:
				// Return the link state shown by the arrow column.
				return ws != null && db != null && ws.getStatus() == Sample.STORED;
			case COL_DB_SAMPLE:
				return db != null ? db.getSample() : null;
			case COL_DB_EVENT:
				return db != null ? db.getEvent().toString() : null;
			case COL_DB_TYPE:
				// With no host, the type column gives an empty string, while the other host
				// columns give null.
				return db != null ? db.getType() : "";
			case COL_DB_DISC:
				return db == null ? null : db.getDiscID() > '\0' ? SBdb.getDiscAbr(db.getDiscID()) : "";
			case COL_DB_ANALYST:
				return db == null ? null : db.getAnalystString();
			}
			return "";
		} catch (Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
	}
	public Class getColumnClass(int c) {
		switch (c) {
			case COL_WS_SAMPLE:
				return Sample.class;
			case COL_WS_EVENT:
				return StringStatus.class;
			case COL_WS_TYPE:
				return StringStatus.class;
			case COL_WS_DISC:
				return StringStatus.class;
			case COL_WS_ANALYST:
				return StringStatus.class;
			case COL_ARROW:
				return Boolean.class;
				
			// The host sample column is declared as Sample; the remaining host columns fall
			// through to String.
			case COL_DB_SAMPLE:
				return Sample.class;
			default:
				return String.class;
		}
	}
	void setUpTable(JTable table) {
		TableUtils.setTableHeaderBold(table);
		// Set up the table header.
		TableColumnModel columnModel = table.getTableHeader()
		.getColumnModel();
		// Indexes colTitles and colWidths by position in the column model, so the table must have
		// at most eleven columns.
		for (int i = 0; i < columnModel.getColumnCount(); i++) {
			columnModel.getColumn(i).setHeaderValue(colTitles[i]);
			columnModel.getColumn(i).setPreferredWidth(colWidths[i]);
		}
		// Caps the link column at its preferred 20 pixels so it cannot widen.
		columnModel.getColumn(COL_ARROW).setMaxWidth(colWidths[COL_ARROW]);

		// Sample column in WS, coloured by status.
		SampleStatusRenderer ssr = new SampleStatusRenderer(units);
		ssr.setShowUnits(true);
		ssr.setShowLabels(true);
		columnModel.getColumn(COL_WS_SAMPLE).setCellRenderer(ssr);

		// The host sample cells get a plain sample renderer with the same units and label
		// settings.
		SampleRenderer sr = new SampleRenderer(units);
		sr.setShowUnits(true);
		sr.setShowLabels(true);
		columnModel.getColumn(COL_DB_SAMPLE).setCellRenderer(sr);

		// Set default renderer for strings etc to colour cells by status
		table.setDefaultRenderer(StringStatus.class, new SbugsStatusRenderer());
		// Set default renderer for Boolean to show an arrow.
		table.setDefaultRenderer(Boolean.class, new ArrowCellRenderer());

		// Turning off reordering keeps the donor and host halves on either side of the link
		// column.
		table.getTableHeader().setReorderingAllowed(false);
	}
}
