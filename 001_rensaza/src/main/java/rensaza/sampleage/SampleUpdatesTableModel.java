/*
 * Shows the samples waiting to be created, followed by the samples whose age values will be
 * updated, as one read-only Swing table. Row indexes cover the creation list first and then
 * continue into the update list. Each cell is read from whichever record type owns the row. Depths
 * are passed through DepthUtils.convFromM with the unit character. Age and its two errors are
 * passed through AgeUtils.convertFromMa with the chosen age format, and the isotope ratio is shown
 * as stored. hasValueChanged lets a caller mark which cells hold new data.
 */
package rensaza.sampleage;

import com.stratadata.model3.well.sample.SampleProperties;
import com.stratadata.model3.well.sample.SampleType;

import java.util.List;

import javax.swing.table.AbstractTableModel;

import util.AgeFormat;
import util.AgeUtils;
import com.stratadata.util.depth.DepthUnits;
import com.stratadata.util.depth.DepthUtils;

class SampleUpdatesTableModel extends AbstractTableModel {

	/**
	 * Depth unit character; the constructor always replaces this default.
	 */
	private char units = 'M';
	private final AgeFormat ageUnits;

	/**
	 * Holds the passed lists themselves, so later changes to them show up in the table once it is
	 * refreshed.
	 */
	public SampleUpdatesTableModel(List<SampleAgeCreationRecord> creationRecords, List<SampleAgeUpdateRecord> records, char units, AgeFormat ageUnits) {
		this.creationRecords = creationRecords;
		updateReocrds = records;
		this.units = units;
		this.ageUnits = ageUnits;
	}

	/**
	 * Titles are indexed by the COL_ constants below, and getColumnCount is the length of this
	 * array, so the two must stay in step.
	 */
	static String[] colTitles = new String[]{
		"Top Depth",
		"Base Depth",
		"Label",
		"Type",
		"Age",
		"+ve Error",
		"-ve Error",
		"Isotope Ratio"
	};

	static int[] colWidth = new int[]{20, 20, 20, 20, 20, 20, 20, 20};
	static final int COL_TOP_DEPTH = 0;
	static final int COL_BASE_DEPTH = 1;
	static final int COL_LABEL = 2;
	static final int COL_TYPE = 3;
	static final int COL_AGE = 4;
	static final int COL_POSITIVE_ERROR = 5;
	static final int COL_NEGATIVE_ERROR = 6;
	static final int COL_ISOTOPE_RATIO = 7;

	private List<SampleAgeUpdateRecord> updateReocrds;
	private List<SampleAgeCreationRecord> creationRecords;

	/**
	 * For a creation row, the label, type and both depths count as changed because the whole
	 * sample is new. An age, error or ratio cell counts only when that value is non-null. For an
	 * update row, only the four value columns can count, again only when non-null. For example, an
	 * update with an age but no ratio is true for COL_AGE and false for COL_ISOTOPE_RATIO. Any
	 * other column gives false.
	 */
	public boolean hasValueChanged(int rowIndex, int columnIndex) {
		boolean changed = false;
		Object record = getRowObject(rowIndex);

		if (record instanceof SampleAgeCreationRecord) {
			SampleAgeCreationRecord row = (SampleAgeCreationRecord) record;
			switch (columnIndex) {
				case COL_TOP_DEPTH:
				case COL_BASE_DEPTH:
				case COL_LABEL:
				case COL_TYPE:
					changed = true;
					break;
				case COL_AGE:
					changed = row.getAge() != null;
					break;
				case COL_POSITIVE_ERROR:
					changed = row.getPositiveError() != null;
					break;
				case COL_NEGATIVE_ERROR:
					changed = row.getNegativeError() != null;
					break;
				case COL_ISOTOPE_RATIO:
					changed = row.getIsotopeRatio() != null;
					break;
			}
		} else if (record instanceof SampleAgeUpdateRecord) {
			SampleAgeUpdateRecord row = (SampleAgeUpdateRecord) record;
			switch (columnIndex) {
				case COL_AGE:
					changed = row.getAge() != null;
					break;
				case COL_POSITIVE_ERROR:
					changed = row.getPositiveError() != null;
					break;
				case COL_NEGATIVE_ERROR:
					changed = row.getNegativeError() != null;
					break;
				case COL_ISOTOPE_RATIO:
					changed = row.getIsotopeRatio() != null;
					break;
			}
		}
		return changed;
	}

	/**
	 * With 3 creation records and 2 update records, row 2 is creation index 2 and row 4 is update
	 * index 4 - 3 = 1.
	 */
	private Object getRowObject(int i) {
		if (i < creationRecords.size()) {
			return creationRecords.get(i);
		}
		return updateReocrds.get(i - creationRecords.size());
	}

	public int getRowCount() {
		// A null list counts as zero rows.
		int updateRecCount = updateReocrds == null ? 0 : updateReocrds.size();
		int creationRecCount = creationRecords == null ? 0 : creationRecords.size();
		return updateRecCount + creationRecCount;
	}

	@Override
	public int getColumnCount() {
		return colTitles.length;
	}

	@Override
	public String getColumnName(int column) {
		// Depth titles carry the unit abbreviation and age titles carry the age format
		// description, so the headers match the converted values.
		if (column == SampleUpdatesTableModel.COL_TOP_DEPTH || column == SampleUpdatesTableModel.COL_BASE_DEPTH) {
			return colTitles[column] + " (" + DepthUnits.getUnits(this.units).getAbr() + ")";
		}

		if (column == SampleUpdatesTableModel.COL_AGE || column == SampleUpdatesTableModel.COL_NEGATIVE_ERROR || column == SampleUpdatesTableModel.COL_POSITIVE_ERROR) {
			return colTitles[column] + " (" + this.ageUnits.getDescr() + ")";
		}

		return colTitles[column];
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		Object rowObject = getRowObject(rowIndex);
		if (rowObject == null) {
			return null;
		}
		SampleProperties props = null;
		Double age = null;
		Double ratio = null;
		Float positiveError = null;
		Float negativeError = null;

		if (rowObject instanceof SampleAgeCreationRecord) {
			SampleAgeCreationRecord creationRecord = (SampleAgeCreationRecord) rowObject;
			props = creationRecord.getSampleToCreate();
			age = creationRecord.getAge();
			ratio = creationRecord.getIsotopeRatio();
			positiveError = creationRecord.getPositiveError();
			negativeError = creationRecord.getNegativeError();
		} else if (rowObject instanceof SampleAgeUpdateRecord) {
			SampleAgeUpdateRecord updateRecord = (SampleAgeUpdateRecord) rowObject;
			props = updateRecord.getSapmleToUpdate();
			age = updateRecord.getAge();
			ratio = updateRecord.getIsotopeRatio();
			positiveError = updateRecord.getPositiveError();
			negativeError = updateRecord.getNegativeError();
		}

		switch (columnIndex) {
			case COL_TOP_DEPTH:
				// A depth cell is empty when the row has no sample properties, the sample has no
				// depth, or that particular depth is null.
				return props == null || !props.hasDepth() || props.getTopDepth() == null
					   ? null
					   : DepthUtils.convFromM(props.getTopDepth().doubleValue(), units);
			case COL_BASE_DEPTH:
				return props == null || !props.hasDepth() || props.getBaseDepth() == null
					   ? null
					   : DepthUtils.convFromM(props.getBaseDepth().doubleValue(), units);
			case COL_LABEL:
				return props == null ? null : props.getLabel();
			case COL_TYPE:
				return props == null ? null : props.getType();
			case COL_AGE:
				return AgeUtils.convertFromMa(age, this.ageUnits);
			case COL_POSITIVE_ERROR:
				return AgeUtils.convertFromMa(positiveError, this.ageUnits);
			case COL_NEGATIVE_ERROR:
				return AgeUtils.convertFromMa(negativeError, this.ageUnits);
			case COL_ISOTOPE_RATIO:
				return ratio;
		}
		return null;
	}

	@Override
	public Class getColumnClass(int c) {
		switch (c) {
			case COL_LABEL:
				return String.class;
			case COL_TYPE:
				return SampleType.class;
			case COL_TOP_DEPTH:
			case COL_BASE_DEPTH:
			case COL_NEGATIVE_ERROR:
			case COL_POSITIVE_ERROR:
			case COL_AGE:
			case COL_ISOTOPE_RATIO:
				return Double.class;
			default:
				return String.class;
		}
	}
}
