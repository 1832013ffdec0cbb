/*
 * Table model that lists sample age creation records first and update records after them, as one
 * run of rows. For each row it shows depths converted from metres to the chosen depth units, the
 * label, the type, ages and errors converted to the chosen age format, and the isotope ratio.
 * hasValueChanged reports which cells carry a new value, so callers can tell new samples from
 * edits to existing ones.
 */
package rensaza.sampleage;

import com.stratadata.model3.well.sample.SampleProperties;
import com.stratadata.model3.well.sample.SampleType;
import com.stratadata.util.depth.DepthUnits;
import com.stratadata.util.depth.DepthUtils;

import java.util.List;

import javax.swing.table.AbstractTableModel;

import util.AgeFormat;
import util.AgeUtils;

class SampleUpdatesTableModel extends AbstractTableModel {

    private final DepthUnits units;
    private final AgeFormat ageUnits;

    public SampleUpdatesTableModel(List<SampleAgeCreationRecord> creationRecords, List<SampleAgeUpdateRecord> records, DepthUnits units, AgeFormat ageUnits) {
        this.creationRecords = creationRecords;
        this.updateReocrds = records;
        this.units = units;
        this.ageUnits = ageUnits;
    }
    /**
     * The column constants below index this array, so their order has to match these eight titles.
     */
    static String[] colTitles = new String[]{"Top Depth", "Base Depth", "Label", "Type", "Age", "+ve Error", "-ve Error", "Isotope Ratio"};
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
     * A creation record counts every depth, label and type cell as changed, and a value cell only
     * when its value is non-null. An update record can change only the four value columns, and
     * only when the value is non-null. Any other column, or an unknown record type, gives false.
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
     * A row below the number of creation records maps to that creation record, and any higher row
     * maps into the update list. For example, with 3 creation and 2 update records, row 4 maps to
     * update record 4 - 3 = 1.
     */
    private Object getRowObject(int i) {
        if (i < creationRecords.size()) {
            return creationRecords.get(i);
        } else {
            return updateReocrds.get(i - creationRecords.size());

        }
    }

    @Override
    public int getRowCount() {
        // A null list counts as zero rows here.
        int updateRecCount = (updateReocrds == null) ? 0 : updateReocrds.size();
        int creationRecCount = (creationRecords == null) ? 0 : creationRecords.size();
        return updateRecCount + creationRecCount;
    }

    @Override
    public int getColumnCount() {
        return colTitles.length;
    }

    @Override
    public String getColumnName(int column) {
        // Depth titles get the depth unit abbreviation and age or error titles get the age format
        // description; the other columns use the plain title.
        switch (column) {
            case COL_TOP_DEPTH:
            case COL_BASE_DEPTH:
                return colTitles[column] + " (" + units.getAbr() + ")";
            case COL_AGE:
            case COL_POSITIVE_ERROR:
            case COL_NEGATIVE_ERROR:
                return colTitles[column] + " (" + ageUnits.getDescr() + ")";
            default:
                return colTitles[column];
        }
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
        // Both record types are read into the same local variables, so the column switch below
        // does not depend on the record type.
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
                // A depth cell is empty when the record has no sample properties, the sample has
                // no depth, or that depth value is null. Otherwise the value in metres is
                // converted to the table's units.
                if (props == null
                        || !props.hasDepth()
                        || props.getTopDepth() == null) {
                    return null;
                }
                return DepthUtils.convFromM(props.getTopDepth(), units);
            case COL_BASE_DEPTH:
                if (props == null
                        || !props.hasDepth()
                        || props.getBaseDepth() == null) {
                    return null;
                }
                return DepthUtils.convFromM(props.getBaseDepth(), units);
            case COL_LABEL:
                if (props == null) {
                    return null;
                }
                return props.getLabel();
            case COL_TYPE:
                if (props == null) {
                    return null;
                }
                return props.getType();
            case COL_AGE:
                // Age and both errors are converted from Ma into the chosen age format; the
                // isotope ratio is returned as stored.
                return AgeUtils.convertFromMa(age, ageUnits);
            case COL_POSITIVE_ERROR:
                return AgeUtils.convertFromMa(positiveError, ageUnits);
            case COL_NEGATIVE_ERROR:
                return AgeUtils.convertFromMa(negativeError, ageUnits);
            case COL_ISOTOPE_RATIO:
                return ratio;
        }
        // Any column outside the eight known ones gives null.
        return null;
    }

    @Override
    public Class getColumnClass(int c) {
        switch (c) {
            case COL_TOP_DEPTH:
            case COL_BASE_DEPTH:
                return Double.class;
            case COL_LABEL:
                return String.class;
            case COL_TYPE:
                return SampleType.class;
            case COL_AGE:
            case COL_POSITIVE_ERROR:
            case COL_NEGATIVE_ERROR:
            case COL_ISOTOPE_RATIO:
                return Double.class;
            default:
                return String.class;
        }


    }
}
