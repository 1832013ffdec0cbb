/*
 * Exposes a parsed TableData grid to Swing, taking row count from its rows and column count and
 * titles from its headers.
 */
package rensaza.sampleage;

import javax.swing.table.AbstractTableModel;

import util.gridreader.TableData;
import util.gridreader.TableRow;

class TableDataTableModel extends AbstractTableModel {

	private TableData data;

	public TableDataTableModel(TableData data) {
		this.data = data;
	}

	public int getRowCount() {
		return data.getRows().size();
	}

	public int getColumnCount() {
		return data.getHeaders().size();
	}

	public Object getValueAt(int row, int column) {
		// A row past the end returns null instead of throwing; the column index is not checked
		// here.
		if (data.getRows().size() <= row) {
			return null;
		}
		return data.getRows().get(row).get(column);
	}

	@Override
	public String getColumnName(int column) {
		// A column with no header gets a null title.
		if (data.getHeaders().size() <= column) {
			return null;
		}
		return data.getHeaders().get(column);
	}
}
