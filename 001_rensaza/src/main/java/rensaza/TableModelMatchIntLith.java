/*
 * Presents matched pairs of lithology records as a seven-column Swing table, with donor (ws)
 * fields on the left, host (db) fields on the right and a link column between them. Each row comes
 * from one MatchData pair, and either side of a pair may be null, which leaves that half of the
 * row empty. Depths are stored in metres and converted on every read using units and the type of
 * well, so well must be set before any depth cell is drawn. Donor cells carry the donor's status
 * so that renderers can colour them.
 */
package rensaza;

import javax.swing.table.AbstractTableModel;

import model3.LithBase;
import model3.LithInterval;
import model3.LithQualifier;
import model3.WsWell;

import com.stratadata.util.depth.DepthUtils;
import util.MatchData;
import util.status.DoubleStatus;
import util.status.StringStatus;

/**
 * Table model for displaying lithology interval data to be matched.
 */
class TableModelMatchIntLith extends AbstractTableModel {
	/**
	 * Column indices; they must stay in the same order as colTitles and colWidths.
	 */
	static final int COL_DONOR_TOP = 0;
	static final int COL_DONOR_BASE = 1;
	static final int COL_DONOR_LITH = 2;
	static final int COL_ARROW = 3;
	static final int COL_HOST_TOP = 4;
	static final int COL_HOST_BASE = 5;
	static final int COL_HOST_LITH = 6;

	static final String[] colTitles = { "Top", "Base", "Lithology", "", "Top", "Base", "Lithology" };
	/**
	 * Preferred widths, one for each title, in the same order.
	 */
	static final int[] colWidths = { 40, 40, 60, 20, 40, 40, 60 };

	/**
	 * Display unit passed to DepthUtils.convFromM for every depth cell; it starts as 'M'.
	 */
	char units = 'M';
	WsWell well;
	MatchData<LithBase> data = new MatchData<LithBase>();
	
	public int getRowCount() {
		return data.size();
	}

	public int getColumnCount() {
		return colTitles.length;
	}

	@SuppressWarnings("unchecked")
	public Object getValueAt(int rowIndex, int columnIndex) {
		// A null pair gives an empty string in every column of that row.
		MatchData.MatchPair pair = data.get(rowIndex);
		if (pair == null)
			return "";
		LithBase ws = (LithBase) pair.getWs();
		LithBase db = (LithBase) pair.getDb();
		// Any exception while building a cell is printed, and its message is shown in the cell in
		// place of the value.
		try {
			switch (columnIndex) {
			case COL_DONOR_TOP:
				return ws == null ? null : new DoubleStatus(new Double(DepthUtils.convFromM( ws.getTopDepth(), units, well.getType())), ws.getStatus());
			case COL_DONOR_BASE:
				// LithQualifier entries have no base depth, so their base cell holds only the
				// status with a null value; all other entries are cast to LithInterval to read the
				// base.
				return ws == null ? null : ws instanceof LithQualifier 
						? new DoubleStatus(null, ws.getStatus())
						: new DoubleStatus(DepthUtils.convFromM(((LithInterval)ws).getBaseDepth(), units,
								well.getType()), ws.getStatus());
			case COL_DONOR_LITH:
				return ws == null ? null : new StringStatus(ws.getLithology().toString(), ws.getStatus());
			case COL_ARROW:
				// Return the link state shown by the arrow column.
				return ws != null && db != null && ws.getStatus() == LithBase.STORED ? TableModelSB.linked : TableModelSB.unlinked;
			case COL_HOST_TOP:
				return db == null ? null : new Double(DepthUtils.convFromM(db.getTopDepth(), units,
						well.getType()));
			case COL_HOST_BASE:
				return db == null || (db instanceof LithQualifier) ? null :
					 (db == null ? null : new Double(DepthUtils
						.convFromM(((LithInterval)db).getBaseDepth(), units, well.getType())));
			case COL_HOST_LITH:
				return db == null ? null : db.toString();
			}
			return "";
		} catch (Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
	}
	/**
	 * These classes match what getValueAt returns, so the table picks status-aware renderers for
	 * the donor columns and plain Double renderers for the host depths; the host lithology falls
	 * through to String.
	 */
	public Class getColumnClass(int c) {
		switch (c) {
			case COL_DONOR_TOP:
				return DoubleStatus.class;
			case COL_DONOR_BASE:
				return DoubleStatus.class;
			case COL_DONOR_LITH:
				return StringStatus.class;
			case COL_ARROW:
				return Boolean.class;
			
			case COL_HOST_TOP:
				return Double.class;
			case COL_HOST_BASE:
				return Double.class;
			default:
				return String.class;
		}
	}
}
