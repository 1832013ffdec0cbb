/*
 * Backs the sample age JTable for one interpretation: each row is the sample at the same index in
 * the list given to setSamples, and each column is the Columns constant whose ordinal equals the
 * column index. Ages and their errors are read from each sample for interpId in Ma and converted
 * to the current age units for display, then converted back to Ma when an edited cell is written.
 * Edits are not applied to the sample here; setValueAt hands every age value of the row to the
 * ISampleAgeUpdater. After setAgeUnits, buildAgeCellEditors has to run again so the editors pick
 * up the new limits and precision.
 */
package rensaza.sampleage;

import com.stratadata.model3.well.sample.SampleType;
import com.stratadata.util.depth.DepthUnits;

import java.awt.Color;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableColumnModel;

import rensaza.TableModelSB;
import rensaza.table.DecimalRenderer;
import rensaza.table.DepthRenderer;
import rensaza.uiutil.DecimalCellEditor;

import model3.SBdb;
import model3.Sample;

import util.AgeFormat;
import util.AgeUtils;
import util.NumberUtils;

/**
 * This class controls the sample age table.
 */
public class SampleAgeTableModel extends TableModelSB {

    /**
     * The list of samples in this interpretation
     */
    private List<Sample> samples;

    /**
     * The associated interpretation id
     */
    private int interpId;

    /**
     * The current depth units
     */
    private char units;

    /**
     * Receives each cell edit, together with the sample's other current age values, from
     * setValueAt.
     */
    private final ISampleAgeUpdater updater;

    /**
     * Determines if age fields are editable
     */
    private boolean editable = true;

    /**
     * The age units
     */
    private AgeFormat ageUnits = AgeFormat.MA;

    public SampleAgeTableModel(ISampleAgeUpdater updater) {
        this.updater = updater;
    }

    /**
     * Changes both display conversion and edit parsing at once; editors built earlier keep their
     * old limits until buildAgeCellEditors runs again, and column headers pick up the new units
     * the next time they are asked for.
     */
    void setAgeUnits(AgeFormat ageUnits) {
        this.ageUnits = ageUnits;
    }

    @Override
    public String getPrefString( ) { return "TMSAMPA"; }
    @Override
    public String getPrefOrderString() { return "TOSAMPA"; }
    @Override
    public String getAutoResizeString() { return "TARSAMPA"; }
    @Override
    public int[] getDefaultColumnWidths() {
        // One width per column, in Columns order: both depths, label, type, then age, both errors
        // and ratio.
        int[] added = {110,135,100,50,80, 110,110,110};
        return added;
    }
    @Override
    public String[] getColumnTitles() { return columnNames; }

    @Override
    public void setupTable(JTable table, SBdb sbdb) {

        // Base-class initialisation runs first, so the column model is ready before renderers and
        // editors are attached to it.
        init(table,sbdb);

        TableColumnModel tcm = table.getColumnModel();
        tcm.getColumn(Columns.TOP_DEPTH.ordinal()).setCellRenderer(new DepthRenderer());
        tcm.getColumn(Columns.BASE_DEPTH.ordinal()).setCellRenderer(new DepthRenderer());
        tcm.getColumn(Columns.AGE.ordinal()).setCellRenderer(new DecimalRenderer( true ) );
        tcm.getColumn(Columns.AGE_ERROR_PLUS.ordinal()).setCellRenderer(new DecimalRenderer( true ) );
        tcm.getColumn(Columns.AGE_ERROR_MINUS.ordinal()).setCellRenderer(new DecimalRenderer( true ) );
        tcm.getColumn(Columns.ISOTOPE_RATIO.ordinal()).setCellRenderer(new DecimalRenderer( true ) );

        buildAgeCellEditors(table);

        // The ratio editor does not depend on age units, so it is built only here and not in
        // buildAgeCellEditors.
        tcm.getColumn(Columns.ISOTOPE_RATIO.ordinal()).setCellEditor(
                buildCellEditor(SampleAgeTextFieldBuilder.BuildIsotopeRatioTextField()));

        restoreColumnOrder(table);
    }

    /**
     * Rebuilds the three age editors from the current ageUnits, so their upper limit is
     * SAMPLE_AGE_MAX times the unit multiplier and KA input takes 3 decimals while other units
     * take 6.
     */
    public void buildAgeCellEditors(JTable table) {

        final TableColumnModel tcm = table.getColumnModel();

        tcm.getColumn(Columns.AGE.ordinal()).setCellEditor(
                buildCellEditor(SampleAgeTextFieldBuilder.BuildSampleAgeTextField(ageUnits)));
        tcm.getColumn(Columns.AGE_ERROR_PLUS.ordinal()).setCellEditor(
                buildCellEditor(SampleAgeTextFieldBuilder.BuildSampleAgeErrorTextField(ageUnits)));
        tcm.getColumn(Columns.AGE_ERROR_MINUS.ordinal()).setCellEditor(
                buildCellEditor(SampleAgeTextFieldBuilder.BuildSampleAgeErrorTextField(ageUnits)));
    }

    /**
     * Every editor field gets the same black line border and leading alignment before it is
     * wrapped in a DecimalCellEditor.
     */
    private DefaultCellEditor buildCellEditor(JTextField tf) {
        tf.setBorder(BorderFactory.createLineBorder(Color.BLACK));
        tf.setHorizontalAlignment(JTextField.LEADING);
        return new DecimalCellEditor(tf);
    }

    /**
     * Each constant's ordinal is its model column index; columnNames and the default widths follow
     * the same order, so the three must change together.
     */
    enum Columns {

        TOP_DEPTH,
        BASE_DEPTH,
        LABEL,
        TYPE,

        AGE,
        AGE_ERROR_PLUS,
        AGE_ERROR_MINUS,
        ISOTOPE_RATIO
    }

    private String[] columnNames = {"Top Depth", "Base Depth", "Label", "Type",
            "Age", "Error +ve", "Error -ve", "Isotope Ratio"};

    /**
     * Update the data model according to the provided samples
     */
    public void setSamples(List<Sample> samples, int interpId) {
        // Keeps the caller's list itself rather than a copy, so later changes to that list show up
        // in the table.
        this.samples = samples;
        this.interpId = interpId;
    }

    /**
     * Get the sample at the given row
     */
    public Sample getSampleByRowNum(int rownum) {
        // Indexes the list directly, so rownum has to be a model row within the list.
        return samples.get(rownum);
    }

    /**
     * Get the list of samples
     */
    public List<Sample> getSamples() {
        return samples;
    }

    /**
     * Update depth units
     */
    public void setUnits(char units) {
        // The depth unit code passed to Sample when reading depths and to DepthUnits when
        // labelling the depth headers.
        this.units = units;
    }

    public void setEditable(boolean editable) {
        // Gates only the age, error and ratio columns; depth, label and type are never editable.
        this.editable = editable;
    }

    /**
     * Get the number of rows (number of samples)
     */
    @Override
    public int getRowCount() {
        // Before setSamples has supplied a list, the table shows no rows.
        if (samples == null) {
            return 0;
        }
        return samples.size(); //we got 1 row for every sample
    }

    /**
     * Get the column count
     */
    @Override
    public int getColumnCount() {
        return Columns.values().length;
    }


    /**
     * The columns of fields have a class assigned which determines their behavior
     */
    @Override
    public Class getColumnClass(int c) {

        // Columns.values() is indexed directly, so c must be below the eight declared columns.
        Columns column = Columns.values()[c];

        switch (column) {
            // Errors are Float while ages, depths and the ratio are Double, matching the types
            // Sample returns for them.
            case BASE_DEPTH:case TOP_DEPTH:case AGE:case ISOTOPE_RATIO: return Double.class;
            case LABEL: return String.class;
            case TYPE: return SampleType.class;
            case AGE_ERROR_MINUS:case AGE_ERROR_PLUS:
                return Float.class;
            default:
                return String.class;
        }

    }// getColumnClass


    @Override
    public Object getValueAt(int row, int col) {

        Sample sample = samples.get(row);

        Columns column = Columns.values()[col];
        switch(column) {

            case TOP_DEPTH:
                // A missing depth shows as an empty cell; a present one is converted to the
                // current depth units.
                if(!sample.hasTopDepth())
                    return null;
                return sample.getTopDepth(units);

            case BASE_DEPTH:
                if(!sample.hasBaseDepth())
                    return null;
                return sample.getBaseDepth(units);

            case LABEL:
                return sample.getLabel();

            case TYPE:
                return sample.getType().getAbr();

            case AGE:
                // Age, errors and ratio are stored per interpretation, so interpId picks which
                // stored set the row shows.
                return getAgeValueFromMa(sample.getAge(interpId));

            case AGE_ERROR_PLUS:
                return getAgeValueFromMa(sample.getAgeErrorPlus(interpId));

            case AGE_ERROR_MINUS:
                return getAgeValueFromMa(sample.getAgeErrorMinus(interpId));

            case ISOTOPE_RATIO:
                // The ratio has no units and is shown as stored.
                return sample.getRatio(interpId);
        }


        return null;
    }


    /**
     * Ages are stored in Ma; converts a stored value to the current age units for display.
     */
    private Double getAgeValueFromMa(Double ageInMa) {
        // AgeUtils does the conversion; the two overloads keep Double ages and Float errors in
        // their own types.
        return AgeUtils.convertFromMa(ageInMa, ageUnits);
    }

    /**
     * Ages are stored in Ma; converts a stored value to the current age units for display.
     */
    private Float getAgeValueFromMa(Float ageInMa) {
        return AgeUtils.convertFromMa(ageInMa, ageUnits);
    }

    /**
     * Conversion to Ma
     */
    private Double getAgeValueInMa(Double ageInUnits) {
        // Inverse of getAgeValueFromMa, used on edited values so what is sent to the updater is in
        // Ma.
        return AgeUtils.convertToMa(ageInUnits, ageUnits);
    }

    /**
     * Conversion to Ma
     */
    private Float getAgeValueInMa(Float ageInUnits) {
        return AgeUtils.convertToMa(ageInUnits, ageUnits);
    }

    @Override
    public String getColumnName(int col) {

        Columns column = Columns.values()[col];

        switch(column) {
            case TOP_DEPTH: case BASE_DEPTH:
                // Example: TOP_DEPTH gets the title "Top Depth" followed by the depth unit
                // abbreviation in parentheses; columnNames is indexed by col, which relies on its
                // order matching Columns.
                return columnNames[col] + " (" + DepthUnits.getUnits(units).getAbr() + ")";
            case AGE: case AGE_ERROR_PLUS:case AGE_ERROR_MINUS:
                // Age headers show the age unit description, so they follow setAgeUnits.
                return columnNames[col] + " (" + ageUnits.getDescr() + ")";
            default:
                return columnNames[col];
        }

    }// getColumnName

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {

        Columns column = Columns.values()[columnIndex];

        switch (column) {
            case AGE:
            case AGE_ERROR_PLUS:
            case AGE_ERROR_MINUS:
            case ISOTOPE_RATIO:
                return editable;
            default:
                return false;
        }
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {

        // Nothing to edit before setSamples has supplied a list.
        if(samples==null) {
            return;
        }

        Columns column = Columns.values()[columnIndex];

        Sample s = samples.get(rowIndex);

        // All five current values are read first so the updater gets a full set with only the
        // edited one replaced; ageBelow is never edited here and is passed on as read.
        Double age = s.getAge(interpId);
        Double ageBelow = s.getAgeBelow(interpId);
        Float errorPlus = s.getAgeErrorPlus(interpId);
        Float errorMinus = s.getAgeErrorMinus(interpId);
        Double ratio = s.getRatio(interpId);

        switch (column) {
            case AGE:
                // The edited text is parsed and converted from the display units back to Ma before
                // it is sent on.
                age = getAgeValueInMa(NumberUtils.tryParseDouble(aValue.toString()));
                break;
            case AGE_ERROR_PLUS:
                errorPlus = getAgeValueInMa(NumberUtils.tryParseFloat(aValue.toString()));
                break;
            case AGE_ERROR_MINUS:
                errorMinus = getAgeValueInMa(NumberUtils.tryParseFloat(aValue.toString()));
                break;
            case ISOTOPE_RATIO:
                // The ratio is parsed with no unit conversion.
                ratio = NumberUtils.tryParseDouble(aValue.toString());
                break;
            default:
                // Any other column is not editable, so no update is sent.
                return;
        }

        // The model stores nothing itself; the updater decides how the sample changes.
        updater.setSampleAge(s, age, ageBelow, errorPlus, errorMinus, ratio);
    }

}
