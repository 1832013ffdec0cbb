/*
 * Extends the Biocom table with a second column showing each comment's top sample depth, corrected
 * against the current well. The constructor inserts that column at index 1 of the inherited list,
 * which shifts every later column by one. setBioComments stores the well the column needs,
 * setUnits also updates the corrected-depth renderer, and setupTable registers that renderer for
 * the SampleDepth class.
 */
package rensaza;

import com.stratadata.model3.well.sample.SampleType;
import com.stratadata.util.depth.DepthUnits;

import java.sql.SQLException;
import java.util.List;

import javax.swing.JTable;

import rensaza.table.CorrectedDepthRenderer;
import rensaza.table.IGetValue;
import rensaza.table.SimpleTableColumn;

import model3.Biocom;
import model3.SBdb;
import model3.Sample;
import model3.SampleDepth;
import model3.Well;

public class BiocomTableModelWithCorrection extends BiocomTableModel {

    private Well well = null;
    private boolean displayCuttingSampleCorrections = false;
    /**
     * Samples of type CU keep their plain depth unless displayCuttingSampleCorrections is set,
     * while every other type is corrected. A SQLException is returned as its message text.
     */
    private Object getSampleDepth(Sample sample) {
        try {
            if (displayCuttingSampleCorrections || !sample.getType().equals(SampleType.CU))
                return SampleDepth.BuildCorrectedSampleDepth(well, sample);
            else
                return new SampleDepth(sample.getDepth());
        }
        catch (SQLException ex) {
            return ex.getMessage();
        }
    }

    /**
     * Starts in DepthUnits.M, matching the base class's initial 'M' unit code.
     */
    private CorrectedDepthRenderer correctedRenderer = new CorrectedDepthRenderer(DepthUnits.M);

    private SimpleTableColumn<Biocom> correctionColumn = new SimpleTableColumn<Biocom>("Corrected", 55, SampleDepth.class, new IGetValue<Biocom>() {
        public Object getValue(Biocom biocom)
        {
            // Until setBioComments supplies a well, this cell is null.
            if (well != null) {
                return getSampleDepth(biocom.getTopSample());
            }
            return null;
        }
    });

    public BiocomTableModelWithCorrection() {
        super();
        // Inserted at index 1, so the order becomes Sample, Corrected, Discipline, Analyst,
        // Comment, Mod. By, Modified.
        columns.add(1, correctionColumn);
    }

    @Override
    void setUnits(char units) {
        super.setUnits(units);
        correctedRenderer.setUnits(DepthUnits.getUnits(units));
    }

    @Override
    public void setBioComments(List<Biocom> comments, Well well) {
        super.setBioComments(comments, well);
        this.well = well;
    }

    @Override
    public void setupTable(JTable jTableComments, SBdb sbdb) {
        super.setupTable(jTableComments, sbdb);
        jTableComments.setDefaultRenderer(SampleDepth.class, correctedRenderer);
    }

    @Override
    public String getPrefString() {
        return "TMBCOMWC";
    }

    @Override
    public String getPrefOrderString() {
        return "TOBCOMWC";
    }

    @Override
    public String getAutoResizeString() {
        return "TARBCOMWC";
    }

    /**
     * Fires a full data change so every corrected-depth cell is recomputed under the new setting.
     */
    public void setDisplayCuttingCorrections(boolean value) {
        this.displayCuttingSampleCorrections = value;
        fireTableDataChanged();
    }

}
