/*
 * Extends the zones table with two corrected-depth columns, one after the top sample and one after
 * the base sample. Their values are built from each sample and the well passed to setZones. A flag
 * chooses whether cuttings samples show corrected or plain depths. Changing the flag or the units
 * refreshes the table or its SampleDepth renderer.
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

import model3.IGDIntervalZone;
import model3.SBdb;
import model3.Sample;
import model3.SampleDepth;
import model3.Well;

public class ZonesTableModelWithCorrected extends ZonesTableModel {
    private Well well = null;
    private CorrectedDepthRenderer correctedRenderer = new CorrectedDepthRenderer(DepthUnits.M);
    /**
     * When false, samples of type CU show their plain depth instead of a corrected one.
     */
    private boolean displayCuttingSampleCorrections = true;

    public ZonesTableModelWithCorrected() {
        this("TMZSWC", "TOZSWC", "TARZSWC");
    }

    public ZonesTableModelWithCorrected(final String prefString, final String prefOrderString, final String prefAutoResizeString) {
        super(prefString, prefOrderString, prefAutoResizeString);
        // Subclass fields are initialised once super returns, so both columns exist here.
        // Inserting at 1 and then at 4 puts them right after Top Sample and Base Sample, giving 14
        // columns.
        columns.add(1, topCorrectedColumn);
        columns.add(4, baseCorrectedColumn);
    }

    // @formatter:off
    SimpleTableColumn<IGDIntervalZone> topCorrectedColumn = new SimpleTableColumn<>("Top Corrected", 55, SampleDepth.class,
            new IGetValue<IGDIntervalZone>() {
                @Override
                public Object getValue(IGDIntervalZone zone) {
                    return getSampleDepth(zone.getTopSample());
                }
            });

    private Object getSampleDepth(Sample sample) {
        try {
            // With the flag on, the sample type is not read at all. SQL errors become the cell's
            // text in place of a depth.
            if (displayCuttingSampleCorrections || !sample.getType().equals(SampleType.CU)) {
                return SampleDepth.BuildCorrectedSampleDepth(well, sample);
            } else {
                return new SampleDepth(sample.getDepth());
            }
        } catch (SQLException ex) {
            return ex.getMessage();
        }
    }

    SimpleTableColumn<IGDIntervalZone> baseCorrectedColumn = new SimpleTableColumn<>("Base Corrected", 55, SampleDepth.class,
            new IGetValue<IGDIntervalZone>() {
                @Override
                public Object getValue(IGDIntervalZone zone) {
                    return getSampleDepth(zone.getBaseSample());
                }
            });
    // @formatter:on

    @Override
    public void setZones(List<IGDIntervalZone> zones, Well well) {
        super.setZones(zones, well);
        // The well is kept for getSampleDepth, which builds the corrected depths from it.
        this.well = well;
    }

    /*
     * Override the default setup Table method.
     */
    @Override
    public void setupTable(JTable jTable, SBdb sbdb) {
        super.setupTable(jTable, sbdb);
        jTable.setDefaultRenderer(SampleDepth.class, correctedRenderer);
    }

    @Override
    void setUnits(char units) {
        super.setUnits(units);
        // Unlike the base renderer, this one is updated on every call, converting the char code to
        // DepthUnits.
        correctedRenderer.setUnits(DepthUnits.getUnits(units));
    }

    public void setDisplayCuttingCorrections(boolean value) {
        // The flag affects every corrected cell, so the whole table is told that its data changed.
        displayCuttingSampleCorrections = value;
        // TODO This is too global, refactor to only affect the cells that
        // are cuttings samples.
        fireTableDataChanged();
    }
}
