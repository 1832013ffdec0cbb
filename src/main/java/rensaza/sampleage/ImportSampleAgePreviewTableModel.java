/*
 * Backs a Swing table that previews a sample-age import by showing each imported record beside the
 * sample it is paired with. Each row is a map entry whose key is the import record and whose value
 * is the matched sample properties, and either side may be null. Depth and age cells are converted
 * when read, from metres and Ma into the units given to setUnits and setAgeUnits, and the headers
 * of those columns name the unit. The setters fire no change events, so a caller that changes rows
 * or units must notify the table itself.
 */
package rensaza.sampleage;

import com.stratadata.model3.well.sample.SampleProperties;
import com.stratadata.model3.well.sample.SampleType;
import com.stratadata.util.depth.DepthUnits;
import com.stratadata.util.depth.DepthUtils;

import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

import util.AgeFormat;
import util.AgeUtils;

class ImportSampleAgePreviewTableModel extends AbstractTableModel {


    /**
     * Titles for the 13 columns, indexed by the COL_ constants. The record and sample groups
     * repeat the same depth, label and type titles, and the blank title belongs to the match
     * column.
     */
    String [] colTitles = new String [] {"Top Depth",
                                         "Base Depth",
                                         "Label",
                                         "Type",
                                         "Age",
                                         "+ve Error",
                                         "-ve Error",
                                         "Isotope Ratio",
                                         "",
                                         "Top Depth",
                                         "Base Depth",
                                         "Label",
                                         "Type"};

    int [] colWidth = new int [] {20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20};

    /**
     * Depths are read in metres and shown in this unit, metres by default.
     */
    private DepthUnits units = DepthUnits.M;
    private AgeFormat ageUnits = AgeFormat.MA;


    /**
     * Columns 0 to 7 read the import record (the entry key), column 8 shows whether both sides are
     * present, and columns 9 to 12 read the matched sample (the entry value).
     */
    static final int COL_RECORD_TOP_DEPHT = 0;
    static final int COL_RECORD_BASE_DEPTH = 1;
    static final int COL_RECORD_LABEL = 2;
    static final int COL_RECORD_TYPE = 3;
    static final int COL_RECORD_AGE = 4;
    static final int COL_RECORD_POSITIVE_ERROR = 5;
    static final int COL_RECORD_NEGATIVE_ERROR = 6;
    static final int COL_RECORD_ISOTOPE_RATIO = 7;
    static final int COL_MATCH_ARROW = 8;
    static final int COL_SAMPLE_TOP_DEPTH = 9;
    static final int COL_SAMPLE_BASE_DEPTH = 10;
    static final int COL_SAMPLE_LABEL = 11;
    static final int COL_SAMPLE_TYPE = 12;

    /**
     * Kept by reference, and getRows hands back the same list. It is null until setRows is called,
     * and getRowCount then reports an empty table.
     */
    private List<Map.Entry<SampleAgeImportRecord, SampleProperties>> rows;


    public void setRows(List<Map.Entry<SampleAgeImportRecord, SampleProperties>> rowsLine) {
        this.rows = rowsLine;
    }

    public void setUnits(DepthUnits units) {
        this.units = units;
    }

    public void setAgeUnits(AgeFormat agedUnits) {
        this.ageUnits = agedUnits;
    }

    public List<Map.Entry<SampleAgeImportRecord, SampleProperties>> getRows() {
        return rows;
    }

    @Override
    public int getRowCount() {
        // With no rows set, the count is zero, so the table never calls getValueAt on the null
        // list.
        if (rows == null) return 0;
        return rows.size();
    }

    @Override
    public int getColumnCount() {
        return colTitles.length;
    }

    @Override
    public String getColumnName(int column) {
        // Depth headers have the depth unit abbreviation appended in parentheses, and age and
        // error headers the age format description. The header text is built on each call, so it
        // follows the current units.
        if (column == COL_SAMPLE_BASE_DEPTH ||
                column == COL_SAMPLE_TOP_DEPTH ||
                column == COL_RECORD_BASE_DEPTH ||
                column == COL_RECORD_TOP_DEPHT) {
            return colTitles[column] + " (" +units.getAbr() + ")";
        }
        if (column == COL_RECORD_AGE ||
                column == COL_RECORD_NEGATIVE_ERROR ||
                column == COL_RECORD_POSITIVE_ERROR) {
            return colTitles[column] + " (" + ageUnits.getDescr() + ")";
        }
        return colTitles[column];
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // rowIndex must lie within rows. A null entry gives a row of empty cells.
        Map.Entry<SampleAgeImportRecord, SampleProperties> row = rows.get(rowIndex);
        if (row == null) return null;
        switch (columnIndex) {
            // A depth cell is empty unless the record exists, reports hasDepth and has that bound
            // set. Otherwise the metre value is converted to the current unit.
            case COL_RECORD_BASE_DEPTH: if (row.getKey() == null || !row.getKey().hasDepth() || row.getKey().getBaseDepth() == null) return null;
                return DepthUtils.convFromM(row.getKey().getBaseDepth(), units);
            case COL_RECORD_TOP_DEPHT: if (row.getKey() == null || !row.getKey().hasDepth() || row.getKey().getTopDepth() == null) return null;
                return DepthUtils.convFromM(row.getKey().getTopDepth(), units);
            case COL_RECORD_LABEL: if (row.getKey() == null) return null;
                return row.getKey().getLabel();
            case COL_RECORD_TYPE: if (row.getKey() == null) return null;
                return row.getKey().getType();
            // The age and both errors are converted from Ma to the chosen age format, and they are
            // empty only when there is no record.
            case COL_RECORD_AGE: if (row.getKey() == null) return null;
                return AgeUtils.convertFromMa(row.getKey().getAge(), ageUnits);
            case COL_RECORD_NEGATIVE_ERROR: if (row.getKey() == null) return null;
                return AgeUtils.convertFromMa(row.getKey().getNegativeError(), ageUnits);
            case COL_RECORD_POSITIVE_ERROR: if (row.getKey() == null) return null;
                return AgeUtils.convertFromMa(row.getKey().getPositiveError(), ageUnits);
            case COL_RECORD_ISOTOPE_RATIO: if (row.getKey() == null) return null;
                return row.getKey().getIsotopeRatio();
            // True only when the record and the sample are both present. Because the column class
            // is Boolean, JTable's default renderer shows this as a check box.
            case COL_MATCH_ARROW: return (row.getKey() != null && row.getValue() != null);
            // The sample-side depth cells apply the same three checks to the entry value.
            case COL_SAMPLE_BASE_DEPTH: if (row.getValue() == null || !row.getValue().hasDepth() || row.getValue().getBaseDepth() == null) return null;
                return DepthUtils.convFromM(row.getValue().getBaseDepth(), units);
            case COL_SAMPLE_TOP_DEPTH: if (row.getValue() == null || !row.getValue().hasDepth() || row.getValue().getTopDepth() == null) return null;
                return DepthUtils.convFromM(row.getValue().getTopDepth(), units);
            case COL_SAMPLE_LABEL: if (row.getValue() == null) return null;
                return row.getValue().getLabel();
            case COL_SAMPLE_TYPE: if (row.getValue() == null) return null;
                return row.getValue().getType();
            default: return null;
        }
    }

    @Override
    public Class getColumnClass(int c) {
        switch (c) {
            case COL_RECORD_LABEL:
            case COL_SAMPLE_LABEL:
                return String.class;
            case COL_RECORD_AGE:
            case COL_RECORD_TOP_DEPHT:
            case COL_RECORD_BASE_DEPTH:
            case COL_RECORD_ISOTOPE_RATIO:
            case COL_RECORD_NEGATIVE_ERROR:
            case COL_RECORD_POSITIVE_ERROR:
            case COL_SAMPLE_TOP_DEPTH:
            case COL_SAMPLE_BASE_DEPTH: return Double.class;
            case COL_MATCH_ARROW: return Boolean.class;
            case COL_RECORD_TYPE:
            case COL_SAMPLE_TYPE: return SampleType.class;
            default: return String.class;
        }
    }
}
