/*
 * Builds one spreadsheet sheet listing the interval zones of a single IGD type for a well
 * interpretation, one row per zone. Two fluent setters, a level filter and a discipline flag,
 * decide which zones are kept and which extra columns appear. They should be called before
 * writeHeader, because writeHeader and writeData test the same fields to keep header and row
 * columns aligned. Depth cells are produced by the shared SampleFormatter, and discipline text is
 * looked up per zone through the session's database.
 */
package rensaza.io.igdxlsworkbook;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import rensaza.userconnect.ISBSession;

import model3.IGDIntervalZone;
import model3.IGDScheme;
import model3.Well;
import model3.WellInterp;

import util.gridwriter.GridSheet;

public class IGDWorksheetWriterIntervalZone implements IXLSWorksheetWriter{
    private final String sheetName;
    private final int igdType;
    /**
     * -1 means no level filter. Any value above zero keeps only zones at that level and drops the
     * Level column.
     */
    private int hier = -1;
    private boolean includeDiscipline = false;
    private final ISBSession session;
    private final Logger log = Logger.getLogger(IGDWorksheetWriterIntervalZone.class.getName());
    private final SampleFormatter sampleFormatter;
    
    public IGDWorksheetWriterIntervalZone(String name,int igdType, SampleFormatter sf, ISBSession session){
        sheetName = name;
        this.igdType = igdType;
        sampleFormatter = sf;
        this.session = session;
    }
    
    public IGDWorksheetWriterIntervalZone setIncludeDiscipline(boolean include){
        includeDiscipline = include;
        return this;
    }
    
    public IGDWorksheetWriterIntervalZone setHierFilter(int hier){
        this.hier = hier;
        return this;
    }
    
    @Override
    public String getName(){
        return sheetName;
    }
    
    @Override
    public boolean hasDataToWrite(Well w, WellInterp interp){
        // Returns on the first zone that passes the filter, so an empty list, or one with no zone
        // at the chosen level, gives false.
        for (IGDIntervalZone z : interp.getIGDList(igdType)){
            if (hier > 0){
                if (z.getHier() == hier) return true;
            }
            else return true;
        }
        return false;
    }
    
    @Override
    public void writeHeader(GridSheet gb){
        gb.addRow("Well Name","Well Code","Top Depth","Top Boundary","Bottom Depth","Lower Boundary","Text");
        // These conditions match the ones in writeData, so extra header columns line up with the
        // extra row cells.
        if (hier <= 0) gb.append("Level");
        if (includeDiscipline) gb.append("Discipline");
    }
    
    @Override
    public void writeData(GridSheet gb, Well w, WellInterp interp) throws Exception {
        for (IGDIntervalZone zone: interp.getIGDList(igdType)){
            if (hier > 0){
                // With hier = 2, a zone whose getHier() is 3 is skipped and adds no row.
                if (zone.getHier() != hier) continue;
            }
            gb.addRow(w.getWellName(),w.getWellCode(),sampleFormatter.getDepthValue(zone.getTopSample(),w),zone.getTopBnd(),
                    sampleFormatter.getDepthValue(zone.getBaseSample(),w),zone.getBaseBnd(),zone.toString());
            if (hier <= 0) gb.append(zone.getHierString());
            if (includeDiscipline){
                try {
                    // A database lookup runs for every zone row while includeDiscipline is on.
                    IGDScheme scheme = session.getDB().getIGDScheme(zone.getSchID());
                    if (scheme.getDiscipline() != null){
                        gb.append(scheme.getDiscipline().getAbr(false));
                    } else{
                        // A scheme with no discipline still fills the Discipline column.
                        gb.append((String)null);
                    }
                } catch (SQLException ex) {
                    // On SQLException nothing is appended, so that row has no Discipline cell. The
                    // loop then goes on to the next zone.
                    log.log(Level.SEVERE, "Exception getting discipline from scheme.", ex);
                }
            }
        }
    }
}
