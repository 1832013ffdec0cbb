package rensaza;

import javax.swing.JTable;

/**
 * A well table and its model, handed to the table option commands of the Samples window.
 */
class TablePair {

	final TableModelSB model;
	final JTable table;

	/**
	 * Both fields are final, so the pairing is fixed once built.
	 */
	TablePair(TableModelSB model, JTable table) {
		this.model = model;
		this.table = table;
	}
}
