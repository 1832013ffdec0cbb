/*
 * Extends the SQ pick table with a corrected sample depth column at model index 1, right after the
 * sample column. The well passed to setItems is kept for the correction lookup. A flag lets the
 * caller show cuttings samples at their uncorrected depth. Unit changes reach the corrected-depth
 * renderer as well as the base sample renderers.
 */
package rensaza.model2.wellinterp;

import com.stratadata.model3.well.sample.SampleType;
import com.stratadata.util.depth.DepthUnits;

import java.sql.SQLException;

import javax.swing.JTable;

import rensaza.table.CorrectedDepthRenderer;
import rensaza.table.IGetValue;
import rensaza.table.SimpleTableColumn;

import model3.SBdb;
import model3.SQPick;
import model3.Sample;
import model3.SampleDepth;
import model3.Well;
import model3.wellinterp.InterpListViewer;

/**
 * TableModel for SQPicks in WellInterpEditor - variant with corrected
 * sample depths.
 */
public class SQPickTableModelWithCorrections extends SQPickTableModel {

    private Well well = null;
    /**
     * Starts in metres, matching the base model's default unit code 'M'; setUnits keeps the two in
     * step.
     */
    private CorrectedDepthRenderer correctedRenderer = new CorrectedDepthRenderer(DepthUnits.M);
    private boolean displayCuttingSampleCorrections = true;

    public SQPickTableModelWithCorrections() {

        // By the time the constructor body runs, the base columns list and this class's field
        // initialisers, correctedColumn included, have run, so the insert at index 1 adds a
        // non-null column and the model has ten columns.
        super();

        /* insert the corrected sample depth column after the sample column */
        columns.add(1, correctedColumn);
    }

    /*
        Corrected sample depth column.
     */
    private final SimpleTableColumn<SQPick> correctedColumn = new SimpleTableColumn<>("Corrected", 55, SampleDepth.class,
            new IGetValue<SQPick>() {
        @Override
        public Object getValue(SQPick pick) {
            return getSampleDepth(pick.getSample());
        }
    });

    /**
     * With the flag off, cuttings samples (type CU) keep their raw depth; every other case asks
     * for a depth corrected against the stored well, and a SQLException becomes the cell text.
     */
    private Object getSampleDepth(Sample sample) {

        try {
            if (!displayCuttingSampleCorrections && sample.getType().equals(SampleType.CU)) {
                return new SampleDepth(sample.getDepth());
            } else {
                return SampleDepth.BuildCorrectedSampleDepth(well, sample);
            }
        } catch (SQLException ex) {
            return ex.getMessage();
        }

    }


    @Override
    public void setItems(final InterpListViewer<SQPick> picks, final Well well) {
        super.setItems(picks);
        this.well = well;
    }

    @Override
    public void setupTable(JTable table, SBdb db) {

        super.setupTable(table, db);

        // add cell renderer for corrected depths
        table.setDefaultRenderer(SampleDepth.class, correctedRenderer);
    }

    @Override
    public String getPrefString() {
        return "TMSQPIWC";
    }

    @Override
    public void setUnits(final char units) {

        // set for tableModel
        super.setUnits(units);

        //set for corrected depth column
        correctedRenderer.setUnits(DepthUnits.getUnits(units));
    }

    @Override
    public String getPrefOrderString() {
        return "TOSQPIWC";
    }

    @Override
    public String getAutoResizeString() {
        return "TARSQPIWC";
    }

    /**
     * Fires a full data change so every corrected cell is recomputed under the new setting.
     */
    public void setDisplayCuttingCorrections(boolean value) {
        displayCuttingSampleCorrections = value;
        fireTableDataChanged();
    }
}
