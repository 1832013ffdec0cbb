/*
 * Lists a sequence scheme's surfaces as rows of name, type and age, reading the scheme's list
 * again on every call so the rows follow its current contents.
 */
package rensaza;

import java.sql.SQLException;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import model3.IGDScheme;
import model3.Surface;

/**
 * The surfaces of a sequence scheme, in the scheme's order, for picking one.
 */
class TableModelSurfaces extends AbstractTableModel {

	private static final String[] TITLES = {"Surface", "Type", "Age (Ma)"};
	private static final int[] WIDTHS = {200, 100, 60};

	final IGDScheme scheme;

	TableModelSurfaces(IGDScheme scheme) {
		this.scheme = scheme;
	}

	private List<Surface> surfaces() {
		return scheme.getSurfacesX();
	}

	/**
	 * Sets the widths of the three columns, so the table must already show this model; the column
	 * order stays fixed because the header can't be dragged.
	 */
	void setupTable(JTable table) {
		for (int i = 0; i < TITLES.length; i++)
			table.getColumnModel().getColumn(i).setPreferredWidth(WIDTHS[i]);
		table.getTableHeader().setReorderingAllowed(false);
	}

	/** Row of the surface, or -1. */
	int getIndexOf(Surface surface) throws SQLException {
		return scheme.getSurfaces().indexOf(surface);
	}

	@Override
	public int getRowCount() {
		return surfaces().size();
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
	public Object getValueAt(int row, int col) {
		// Any column past 1 falls through to the age.
		Surface s = surfaces().get(row);
		switch (col) {
			case 0: return s.getName();
			case 1: return s.getTypeString();
			default: return s.getAge();
		}
	}
}
