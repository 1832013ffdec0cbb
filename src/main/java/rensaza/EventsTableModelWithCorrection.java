/*
 * Extends the events table with a "Corrected" column, placed third, that shows each event's sample
 * depth as either a plain or a well-corrected SampleDepth. The column stays empty until setEvents
 * has supplied a non-null well. Cutting samples are shown uncorrected unless
 * setDisplayCuttingCorrections(true) is called. The renderer for the new column tracks setUnits,
 * and the class uses its own preference keys.
 */
package rensaza;

import com.stratadata.model3.taxon.SynonymService;
import com.stratadata.model3.taxon.TaxonService;
import com.stratadata.model3.well.sample.SampleType;
import com.stratadata.util.depth.DepthUnits;

import java.sql.SQLException;
import java.util.List;

import javax.swing.JTable;

import rensaza.table.CorrectedDepthRenderer;
import rensaza.table.IGetValue;
import rensaza.table.SimpleTableColumn;

import model3.SBdb;
import model3.Sample;
import model3.SampleDepth;
import model3.Well;
import model3.WellEvent;

public class EventsTableModelWithCorrection extends EventsTableModel {

    private Well well = null;
    private boolean displayCuttingSampleCorrections = false;
    /**
     * Starts with DepthUnits.M; after that, setUnits keeps it in line with the model's unit.
     */
    private CorrectedDepthRenderer correctedRenderer = new CorrectedDepthRenderer(DepthUnits.M);

    public EventsTableModelWithCorrection(TaxonService taxonService, SynonymService synonymService) {
        super(taxonService, synonymService);
        // Field initializers run after super() but before the rest of the constructor body, so
        // correctionColumn is already set here. Index 2 places the column after Error - and
        // Sample, and before Error +.
        this.columns.add(2, correctionColumn);
    }

    private SimpleTableColumn<WellEvent> correctionColumn = new SimpleTableColumn<>("Corrected", 55, SampleDepth.class,
            new IGetValue<WellEvent>() {

        @Override
        public Object getValue(WellEvent event) {
            if (well != null) {
                return getSampleDepth(event.getSample());
            }
            return null;
        }

    });

    /**
     * Returns a SampleDepth. If an SQLException occurs, it returns the exception message as a
     * String instead, so the cell shows the error text.
     */
    private Object getSampleDepth(Sample sample) {
        try {
            // When the flag is false, samples of type SampleType.CU keep their raw depth; every
            // other case goes through BuildCorrectedSampleDepth with the current well.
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
    public void setupTable(JTable jTable, SBdb sbdb) {
        super.setupTable(jTable, sbdb);
        // Registered after super.setupTable, adding the renderer for the SampleDepth class that
        // the new column declares.
        jTable.setDefaultRenderer(SampleDepth.class, correctedRenderer);
    }

    /**
     * @param well should be non-null when using this TableModel
     */
    @Override
    public void setEvents(List<WellEvent> events, Well well) {
        super.setEvents(events,well);
        this.well = well;
    }

    @Override
    void setUnits(char units) {
        super.setUnits(units);
        // Keeps the corrected-depth renderer in the same unit as the error columns and the sample
        // renderer.
        correctedRenderer.setUnits(DepthUnits.getUnits(units));
    }

    public void setDisplayCuttingCorrections(boolean value) {
        this.displayCuttingSampleCorrections = value;
        // Fires a change so that every corrected cell is recomputed under the new setting.
        fireTableDataChanged();
    }

    @Override
    public String getPrefString() {
        return "TMEVESWC";
    }

    @Override
    public String getPrefOrderString() {
        return "TOEVTSWC";
    }

    @Override
    public String getAutoResizeString() {
        return "TAREVESWC";
    }
}
