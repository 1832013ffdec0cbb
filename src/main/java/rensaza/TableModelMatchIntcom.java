/*
 * Shows matched interval comments in nine columns: from, to, IGD type and text for each side,
 * around a link column. Each row reads one MatchData pair, and a null side leaves its half of the
 * row empty. Depths are converted from metres on every read, donor depths with units and wellType
 * and host depths with units alone. Donor cells are wrapped with the donor's status so they can be
 * coloured.
 */
package rensaza;

import javax.swing.table.AbstractTableModel;

import model3.IGDInterval;
import model3.Intcom;
import model3.Sample;

import com.stratadata.util.depth.DepthUtils;
import util.MatchData;
import util.status.DoubleStatus;
import util.status.StringStatus;

/**
 * Table model for displaying interval comments to be matched.
 */
class TableModelMatchIntcom extends AbstractTableModel {
	static final int COL_WS_TOP = 0;
	static final int COL_WS_BASE = 1;
	static final int COL_WS_TYPE = 2;
	static final int COL_WS_TEXT = 3;
	static final int COL_ARROW = 4;
	static final int COL_DB_TOP = 5;
	static final int COL_DB_BASE = 6;
	static final int COL_DB_TYPE = 7;
	static final int COL_DB_TEXT = 8;
	/**
	 * "From" and "To" head the top and base depth columns of each side.
	 */
	static final String[] colTitles = { "From", "To", "Type", "Text", "", "From", "To", "Type", "Text" };
	static final int[] colWidths = { 30, 30, 30, 70, 20, 30, 30, 30, 70 };

	MatchData<Intcom> data = new MatchData<Intcom>();
	char units = 'M';
	/**
	 * Well type passed to DepthUtils.convFromM for donor depths only.
	 */
	char wellType = 'W';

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
		Intcom ws = (Intcom) pair.getWs();
		Intcom db = (Intcom) pair.getDb();
		switch (columnIndex) {
		case COL_WS_TOP:
			return ws == null ? null : new DoubleStatus(new Double(DepthUtils.convFromM(ws.getTopDepth(), units, wellType)), ws.getStatus());
		case COL_WS_BASE:
			return ws == null ? null : new DoubleStatus(new Double(DepthUtils.convFromM(ws.getBaseDepth(), units, wellType)), ws.getStatus());
		case COL_WS_TYPE:
			if (ws != null) {
				// An IGD type of zero or less means none and shows as an empty string; otherwise
				// IGDInterval.getIGDName supplies the name.
				String text = ws.getIGDType() > 0 ? IGDInterval.getIGDName(ws
						.getIGDType()) : "";
				return new StringStatus(text, ws.getStatus());
			} else
				return null;
		case COL_WS_TEXT:
			// With no donor, this column gives an empty string rather than null.
			return ws == null ? "" : new StringStatus(ws.getComments(), ws.getStatus());
		case COL_ARROW:
			// Return the link state shown by the arrow column.
			return ws != null && db != null && ws.getStatus() == Sample.STORED ?
				TableModelSB.linked : TableModelSB.unlinked;
		case COL_DB_TOP:
			// Host depths are converted with units only, without the well type.
			return db == null ? null : new Double(DepthUtils.convFromM(db.getTopDepth(), units));
		case COL_DB_BASE:
			return db == null ? null : new Double(DepthUtils.convFromM(db.getBaseDepth(), units));
		case COL_DB_TYPE:
			// Uses the same IGD rule as the donor side, without a status wrapper.
			return db == null ? null : db.getIGDType() > 0 ? IGDInterval.getIGDName(db.getIGDType()) : "";
		case COL_DB_TEXT:
			return db == null ? null : db.getComments();
		}
		return "";
	}
	public Class getColumnClass(int c) {
		switch (c) {
			case COL_WS_TOP:
				return DoubleStatus.class;
			case COL_WS_BASE:
				return DoubleStatus.class;
			case COL_WS_TYPE:
				return StringStatus.class;
			case COL_WS_TEXT:
				return StringStatus.class;
			case COL_ARROW:
				return Boolean.class;
			case COL_DB_TOP:
				return Double.class;
			case COL_DB_BASE:
				return Double.class;
			default:
				return String.class;
		}
	}
}
