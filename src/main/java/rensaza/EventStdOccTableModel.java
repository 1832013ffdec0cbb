package rensaza;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import model3.CompositeStandardEvent;
import model3.SBEvent;

/**
 * The composite standards that hold an event, with its type and position (age or CSU).
 */
class EventStdOccTableModel extends AbstractTableModel {

	/**
	 * The loop in setupTable reads TITLES and WIDTHS by the same index, so the two arrays must
	 * keep the same length.
	 */
	private static final String[] TITLES = {"Composite Standard", "Event Type", "Age/CSU"};
	private static final int[] WIDTHS = {200, 80, 80};

	List<SBEvent.CmpstdEventQueryResult> events = new ArrayList<>();

	void setupTable(JTable table) {
		table.setModel(this);
		table.setAutoCreateRowSorter(true);
		for (int i = 0; i < TITLES.length; i++)
			table.getColumnModel().getColumn(i).setPreferredWidth(WIDTHS[i]);
	}

	@Override
	public int getRowCount() {
		return events == null ? 0 : events.size();
	}

	@Override
	public int getColumnCount() {
		return TITLES.length;
	}

	@Override
	public String getColumnName(int col) {
		return TITLES[col];
	}

	@Override
	public Class<?> getColumnClass(int col) {
		// Only the age/CSU column is Double, so the row sorter orders it as numbers rather than
		// text; r.csu is expected to be a Double or null.
		return col == 2 ? Double.class : String.class;
	}

	@Override
	public Object getValueAt(int row, int col) {
		SBEvent.CmpstdEventQueryResult r = events.get(row);
		switch (col) {
			case 0: return r.stdName;
			case 1: return CompositeStandardEvent.getEvTypeString(r.type);
			default: return r.csu;
		}
	}
}
