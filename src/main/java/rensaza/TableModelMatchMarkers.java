/*
 * Shows matched seismic markers in seven columns: depth, name and colour for each side, around a
 * link column. init pairs the donor list with the host list through MatchData and must run before
 * the table has rows; a null host Markers passes a null list. Depths are converted from metres
 * with units alone.
 */
package rensaza;

import java.awt.Color;
import java.sql.SQLException;

import javax.swing.table.AbstractTableModel;

import model3.Markers;
import model3.SeismicMarker;

import com.stratadata.util.depth.DepthUtils;
import util.MatchData;
import util.SBException;
import util.status.DoubleStatus;
import util.status.SbugsStatus;
import util.status.StringStatus;

/**
 * Table model for displaying markers to be matched.
 */
class TableModelMatchMarkers extends AbstractTableModel {
	static final int COL_WS_DEPTH = 0;
	static final int COL_WS_NAME = 1;
	static final int COL_WS_COLOUR = 2;
	static final int COL_ARROW = 3;
	static final int COL_DB_DEPTH = 4;
	static final int COL_DB_NAME = 5;
	static final int COL_DB_COLOUR = 6;
	static final String COL_TITLES[] = { "Depth", "Name", "Colour", "", "Depth", "Name", "Colour" };
	static final int COL_WIDTHS[] = { 30, 40, 20, 20, 30, 40, 20 };

	/**
	 * Has no initial value here, so it stays the char zero until it is assigned, and that value is
	 * passed to DepthUtils.convFromM.
	 */
	char units;
	MatchData<SeismicMarker> data = new MatchData<SeismicMarker>();
	void init(Markers ws, Markers db) throws SBException, SQLException {
		// The donor Markers must not be null, because getList is called on it directly.
		this.data.init(ws.getList(), db != null ? db.getList() : null);
	}
	public int getRowCount() {
		return data.size();
	}
	public int getColumnCount() {
		return COL_TITLES.length;
	}
	@SuppressWarnings("unchecked")
	public Object getValueAt(int rowIndex, int columnIndex) {
		MatchData.MatchPair pair = data.get(rowIndex);
		if (pair == null)
			return "";
		SeismicMarker ws = (SeismicMarker) pair.getWs();
		SeismicMarker db = (SeismicMarker) pair.getDb();
		switch (columnIndex) {
		case COL_WS_DEPTH:
			return ws != null ? new DoubleStatus(new Double(DepthUtils.convFromM(ws.getDepth(), units)), ws
					.getStatus()) : null;
		case COL_WS_NAME:
			// The name column returns the marker object itself, not a string.
			return ws != null ? ws : null;
		case COL_WS_COLOUR:
			return ws != null ? ws.getColour() : null;
		case COL_ARROW:
			// Return the link state shown by the arrow column.
			return ws != null && db != null && ws.getStatus() == SbugsStatus.STORED;
		case COL_DB_DEPTH:
			return db != null ? new Double(DepthUtils.convFromM(db.getDepth(), units)) : null;
		case COL_DB_NAME:
			return db != null ? db : null;
		case COL_DB_COLOUR:
			return db != null ? db.getColour() : null;
		}
		return "";
	}
	public Class getColumnClass(int c) {
		switch (c) {
		case COL_WS_DEPTH:
			return DoubleStatus.class;
		case COL_WS_NAME:
			return StringStatus.class;
		case COL_WS_COLOUR:
			return Color.class;
		case COL_ARROW:
			return Boolean.class;
		case COL_DB_DEPTH:
			return Double.class;
		case COL_DB_NAME:
			return StringStatus.class;
		case COL_DB_COLOUR:
			return Color.class;
		default:
			// Any index outside the seven columns falls back to SeismicMarker.
			return SeismicMarker.class;
		}
	}
}
