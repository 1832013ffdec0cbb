package rensaza;

import javax.swing.table.AbstractTableModel;

/**
 * Grid of a text or spreadsheet file being imported. Table column 0 shows the 1-based row number;
 * table columns 1..columnCount show the file's cells. setValueAt takes the file's (0-based) row
 * and column.
 */
class TableModelCSVImport extends AbstractTableModel {

	/**
	 * The grid is indexed [file row][file column]. It starts empty so nothing can be read before
	 * setSize.
	 */
	CellBackground[][] data = new CellBackground[0][0];
	int rowCount = 0;
	int columnCount = 0;

	/** Makes an empty grid of the given size. */
	void setSize(int nRows, int nCols) {
		rowCount = nRows;
		columnCount = nCols;
		data = new CellBackground[nRows][nCols];
		fireTableStructureChanged();
	}

	@Override
	public int getRowCount() {
		return rowCount;
	}

	@Override
	public int getColumnCount() {
		return columnCount + 1;
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (col == 0)
			return row + 1;
		// Table column 1 is file column 0, so the index is moved back by one.
		return data[row][col - 1];
	}

	@Override
	public void setValueAt(Object value, int row, int col) {
		// No change event is fired here, so the caller must trigger the repaint.
		data[row][col] = (CellBackground) value;
	}

	@Override
	public Class<?> getColumnClass(int col) {
		return col == 0 ? Integer.class : CellBackground.class;
	}
}
