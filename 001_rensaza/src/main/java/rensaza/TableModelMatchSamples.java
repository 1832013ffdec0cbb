/*
 * Shows matched donor and host samples side by side in nine columns: top, base, type and label for
 * each side, around a link column. Rows come from MatchData pairs, and a side that is null or
 * lacks a depth leaves the matching cells empty. Donor depths are converted from metres with units
 * and wellType. Host depths are read in units directly from the Sample. Donor cells wrap their
 * value with the donor's status for colouring.
 */
package rensaza;

import javax.swing.table.AbstractTableModel;

import model3.Sample;

import com.stratadata.util.depth.DepthUtils;
import util.MatchData;
import util.status.DoubleStatus;
import util.status.StringStatus;

/**
 * Table model for displaying samples to be matched.
 */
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
	/**
	 * Nine titles; the blank fifth entry heads the link column.
	 */
	static final String[] colTitles = { "Top", "Base", "Type", "Label", "",
			"Top", "Base", "Type", "Label" };
	static final int[] colWidths = { 30, 30, 30, 40, 20, 30, 30, 30, 40 };

	char units = 'M';
	/**
	 * Well type passed with units to DepthUtils.convFromM; only donor depths use it.
	 */
	char wellType = 'W';
	MatchData<Sample> data = new MatchData<Sample>();
	/**
	 * Shared flags returned by the arrow column, which getColumnClass declares as Boolean.
	 */
	static final Boolean linked = true;
	static final Boolean unlinked = false;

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
		Sample ws = (Sample) pair.getWs();
		Sample db = (Sample) pair.getDb();
		try {
			switch (columnIndex) {
			case COL_DONOR_TOP:
				// Donor depths are objects that may be null; a missing depth gives a null cell
				// rather than a DoubleStatus with no value.
				return ws == null || ws.getTopDepth() == null ? null
						: new DoubleStatus(DepthUtils.convFromM(ws
								.getTopDepth().doubleValue(), units, wellType),
								ws.getStatus());
			case COL_DONOR_BASE:
				return ws == null || ws.getBaseDepth() == null ? null
						: new DoubleStatus(DepthUtils.convFromM(ws
								.getBaseDepth().doubleValue(), units,
								wellType), ws.getStatus());
			case COL_DONOR_TYPE:
				// The sample type is shown by its abbreviation.
				return ws == null ? null : new StringStatus(ws.getType()
						.getAbr(), ws.getStatus());
			case COL_DONOR_LABEL:
				return ws == null ? null : new StringStatus(ws.getLabel(), ws
						.getStatus());
			case COL_ARROW:
				// Return the link state shown by the arrow column.
				return ws != null && db != null
						&& ws.getStatus() == Sample.STORED ? linked : unlinked;
			case COL_HOST_TOP:
				// Host depths are checked with hasTopDepth and hasBaseDepth and read through the
				// getters that take units, not through DepthUtils.
				return db == null || !db.hasTopDepth() ? null : new Double(db
						.getTopDepth(units));
			case COL_HOST_BASE:
				return db == null || !db.hasBaseDepth() ? null : new Double(db
						.getBaseDepth(units));
			case COL_HOST_TYPE:
				return db == null ? null : db.getType().getAbr();
			case COL_HOST_LABEL:
				return db == null ? null : db.getLabel();
			}
			return "";
		} catch (Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
	}

	public Class getColumnClass(int c) {
		switch (c) {
		case COL_DONOR_TOP:
			return DoubleStatus.class;
		case COL_DONOR_BASE:
			return DoubleStatus.class;
		case COL_DONOR_TYPE:
			return StringStatus.class;
		case COL_DONOR_LABEL:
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
