/*
 * Extends the events table with a Corrected column placed right after Sample, which shows each
 * sample's depth corrected against the well passed to setEvents. Cuttings samples keep their plain
 * depth unless cutting corrections are switched on, and toggling that flag recomputes every cell.
 * Unit changes are also forwarded to a separate renderer for these depth cells.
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

import model3.SBdb;
import model3.Sample;
import model3.SampleDepth;
import model3.Well;
import model3.WellEvent;

public class EventsTableModelWithCorrection extends EventsTableModel {
    
    private Well well = null;   
    private boolean displayCuttingSampleCorrections = false;
    /**
     * Starts in metres to match the initial units of the base class.
     */
    private CorrectedDepthRenderer correctedRenderer =
            new CorrectedDepthRenderer(DepthUnits.M);
    
    private SimpleTableColumn<WellEvent> correctionColumn = 
        new SimpleTableColumn<>("Corrected", 55, SampleDepth.class, new IGetValue<WellEvent>() {
            @Override
            public Object getValue(WellEvent event) {
                // The cell stays empty until setEvents has supplied a well.
                if (well != null) {
                    return getSampleDepth(event.getSample());
                }
                return null;
            }
        });

    private Object getSampleDepth(Sample sample) {
       try {
            if (!displayCuttingSampleCorrections && sample.getType().equals(SampleType.CU)) {
                return new SampleDepth(sample.getDepth());
            } else {
                SampleDepth sd = SampleDepth.BuildCorrectedSampleDepth(well, sample);
                return sd;
            }
        } catch (SQLException ex) {
           // A database failure does not throw; its message text becomes the cell value.
           return ex.getMessage();
        }
    }

    public EventsTableModelWithCorrection() {
        // Subclass fields are initialised before this body runs, so the column is non-null here.
        // Index 2 puts it after Sample and moves Error + to index 3.
        columns.add(2,correctionColumn);
    }

    @Override
    public void setupTable(final JTable jTable, SBdb sbdb) {
        super.setupTable(jTable, sbdb);
        
        jTable.setDefaultRenderer(SampleDepth.class, correctedRenderer);
        
    }
    
    @Override
    public void setEvents(List<WellEvent> events, Well well) {
        super.setEvents(events, well);
        this.well = well;
    }
    
    @Override
    void setUnits(char units) {
        super.setUnits(units);
        // This runs even when the base class skipped the change because the unit was the same.
        correctedRenderer.setUnits(DepthUnits.getUnits(units));
    }
    
    public void setDisplayCuttingCorrections(boolean c) {
        displayCuttingSampleCorrections = c;
        // Fires a data change so every cell is recomputed under the new rule.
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
