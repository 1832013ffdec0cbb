/*
 * Swing table model for previewing a sample-age import side by side, with one matched pair per
 * row. Columns 0–7 show the imported record, column 8 shows whether a match exists, and columns
 * 9–12 show the existing sample it was paired with. Callers pass in the pair list with setRows and
 * pick the depth and age display units. Stored depths in metres and ages in Ma are converted on
 * every cell read, and the unit labels are rebuilt on every header request.
 */
package rensaza.sampleage;

import com.stratadata.model3.well.sample.SampleProperties;
import com.stratadata.model3.well.sample.SampleType;

import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

import util.AgeFormat;
import util.AgeUtils;
import com.stratadata.util.depth.DepthUnits;
import com.stratadata.util.depth.DepthUtils;

class ImportSampleAgePreviewTableModel extends AbstractTableModel {

    /**
     * Titles are indexed by the COL_ constants below, so their order must match them; index 8 is
     * left blank for the match column.
     */
    String[] colTitles = {"Top Depth", "Base Depth", "Label", "Type", "Age", "+ve Error", "-ve Error", "Isotope Ratio", "", "Top Depth", "Base Depth", "Label", "Type"};
    int[] colWidth = {20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20};

    /**
     * Depth unit code passed to DepthUnits.getUnits for the header abbreviation and to
     * DepthUtils.convFromM for cell values.
     */
    private char units = 'M';
    private AgeFormat ageUnits = AgeFormat.MA;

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
     * Each entry's key is the imported record and its value is the matched sample. Either side may
     * be null, and cells for a null side come back null.
     */
    private java.util.List<Map.Entry<SampleAgeImportRecord, SampleProperties>> rows;


    /**
     * Keeps the caller's list reference, and getRows hands back that same reference.
     */
    public void setRows(List<Map.Entry<SampleAgeImportRecord, SampleProperties>> rows) {
        this.rows = rows;
    }

    public void setUnits(char units) {
        this.units = units;
    }

    public void setAgeUnits(AgeFormat ageUnits) {
        this.ageUnits = ageUnits;
    }

    public java.util.List<Map.Entry<SampleAgeImportRecord, SampleProperties>> getRows() {
        return rows;
    }

    @Override
    public int getRowCount() {
        // Before setRows is called, or after it is given null, the table shows no rows instead of
        // throwing.
        if (rows == null) return 0;

        return rows.size();
    }

    @Override
    public int getColumnCount() {
        return colTitles.length;
    }

    @Override
    public String getColumnName(int column) {
        // Depth columns 0, 1, 9 and 10 get the depth abbreviation, for example "Top Depth (" +
        // abbreviation + ")". Age columns 4–6 get the age format description, and isotope ratio
        // gets no unit.
        if (column == 9 || column == 10 || column == 0 || column == 1) {
            return colTitles[column] + " (" + DepthUnits.getUnits(units).getAbr() + ")";
        } else if (column == 4 || column == 6 || column == 5) {
            return colTitles[column] + " (" + ageUnits.getDescr() + ")";
        } else {
            return colTitles[column];
        }

    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        Map.Entry<SampleAgeImportRecord, SampleProperties> row = rows.get(rowIndex);
        // A null entry leaves the whole row blank.
        if (row == null) return null;

        switch (columnIndex) {

            case COL_RECORD_TOP_DEPHT:
                // Depth is converted from stored metres only when the record reports hasDepth and
                // the value is non-null; otherwise the cell is null.
                return row.getKey() != null && row.getKey().hasDepth() && row.getKey().getTopDepth() != null ? DepthUtils.convFromM(row.getKey().getTopDepth(), units) : null;
            case COL_RECORD_BASE_DEPTH:
                return row.getKey() != null && row.getKey().hasDepth() && row.getKey().getBaseDepth() != null ? DepthUtils.convFromM(row.getKey().getBaseDepth(), units) : null;
            case COL_RECORD_LABEL:
                return row.getKey() != null ? (row.getKey().getLabel()) : null;
            case COL_RECORD_TYPE:
                return row.getKey() != null ? (row.getKey().getType()) : null;
            case COL_RECORD_AGE:
                // Age and both error values are converted from Ma into the current age format on
                // each read.
                return row.getKey() != null ? AgeUtils.convertFromMa(row.getKey().getAge(), ageUnits) : null;
            case COL_RECORD_POSITIVE_ERROR:
                return row.getKey() != null ? AgeUtils.convertFromMa(row.getKey().getPositiveError(), ageUnits) : null;
            case COL_RECORD_NEGATIVE_ERROR:
                return row.getKey() != null ? AgeUtils.convertFromMa(row.getKey().getNegativeError(), ageUnits) : null;
            case COL_RECORD_ISOTOPE_RATIO:
                return row.getKey() != null ? (row.getKey().getIsotopeRatio()) : null;

            case COL_MATCH_ARROW:
                // True only when both the record and the sample are present, so unmatched records
                // read false.
                return row.getKey() != null && row.getValue() != null;

            case COL_SAMPLE_TOP_DEPTH:
                return row.getValue() != null && row.getValue().hasDepth() && row.getValue().getTopDepth() != null ? DepthUtils.convFromM(row.getValue().getTopDepth(), units) : null;
            case COL_SAMPLE_BASE_DEPTH:
                return row.getValue() != null && row.getValue().hasDepth() && row.getValue().getBaseDepth() != null ? (DepthUtils.convFromM(row.getValue().getBaseDepth(), units)) : null;
            case COL_SAMPLE_LABEL:
                return row.getValue() != null ? (row.getValue().getLabel()) : null;
            case COL_SAMPLE_TYPE:
                return row.getValue() != null ? (row.getValue().getType()) : null;

        }

        // A column index with no matching case falls through to null.
        return null;
    }

    @Override
    public Class getColumnClass(int c) {
        switch (c) {
            case COL_SAMPLE_TOP_DEPTH:
                return Double.class;
            case COL_SAMPLE_BASE_DEPTH:
                return Double.class;
            case COL_SAMPLE_LABEL:
                return String.class;
            case COL_SAMPLE_TYPE:
                return SampleType.class;

            case COL_RECORD_TOP_DEPHT:
                return Double.class;
            case COL_RECORD_BASE_DEPTH:
                return Double.class;
            case COL_RECORD_LABEL:
                return String.class;
            case COL_RECORD_TYPE:
                return SampleType.class;
            case COL_RECORD_AGE:
                return Double.class;
            case COL_RECORD_POSITIVE_ERROR:
                return Double.class;
            case COL_RECORD_NEGATIVE_ERROR:
                return Double.class;
            case COL_RECORD_ISOTOPE_RATIO:
                return Double.class;

            case COL_MATCH_ARROW:
                return Boolean.class;
        }

        return String.class;
    }

}
