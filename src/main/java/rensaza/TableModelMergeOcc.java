/*
 * Lists co-occurrences waiting to be merged, one per row, with a text column followed by the
 * taxon, sub-abundance and total count for the donor and then for the target. Every cell is a
 * string, and with no list set the table has no rows.
 */
package rensaza;

import java.util.List;

import javax.swing.table.AbstractTableModel;

import model3.CoOccurrence;

/**
 * Table model for displaying co-occurrences to be merged.
 */
class TableModelMergeOcc extends AbstractTableModel {
	static final int COL_TEXT = 0;
	static final int COL_DONOR_TAXON = 1;
	static final int COL_DONOR_SUBJ = 2;
	static final int COL_DONOR_COUNTS = 3;
	static final int COL_TARGET_TAXON = 4;
	static final int COL_TARGET_SUBJ = 5;
	static final int COL_TARGET_COUNTS = 6;

	static String[] colTitles = { "Well/Sample/Analyst", "Donor taxon", "Abundance", "Counts", "Target taxon", "Abundance", "Counts" }; 
	static int[] colWidths = {150, 90, 30, 30, 90, 30, 30};
	
	/**
	 * Raw list whose elements are cast to CoOccurrence in getValueAt; null means an empty table.
	 */
	List coOccs = null;

	public int getColumnCount() {
		// Fixed at seven, matching the seven entries of colTitles.
		return 7;
	}

	public int getRowCount() {
		if (coOccs == null)
			return 0;
		return coOccs.size();
	}

	public Object getValueAt(int row, int col) {
		if (coOccs == null)
			return "";
		CoOccurrence coOcc = (CoOccurrence) coOccs.get(row);
		switch (col) {
		case COL_TEXT:
			return coOcc.toString();
		case COL_DONOR_TAXON:
			return coOcc.donor.getTaxon();
		case COL_DONOR_SUBJ:
			// A null sub-abundance is shown as an empty string.
			if (coOcc.donor.getSubAbund() == null)
				return "";
			return coOcc.donor.getSubAbund();
		case COL_DONOR_COUNTS:
			// Concatenating with "" turns the count into text; for example, 12 becomes "12".
			return "" + coOcc.donor.getTotalCount();
		case COL_TARGET_TAXON:
			return coOcc.target.getTaxon();
		case COL_TARGET_SUBJ:
			if (coOcc.target.getSubAbund() == null)
				return "";
			return coOcc.target.getSubAbund();
		case COL_TARGET_COUNTS:
			return "" +  coOcc.target.getTotalCount();
		}
		// Reached only for a column index outside 0 to 6.
		return "Error";
	}
	public Class getColumnClass(int c) {
		return String.class;
	}
}
