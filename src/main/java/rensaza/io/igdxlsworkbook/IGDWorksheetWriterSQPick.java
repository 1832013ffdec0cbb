/*
 * Builds the fixed-name "Sequence" sheet with one row per sequence pick of the interpretation.
 * Depths are formatted by the shared SampleFormatter.
 */
package rensaza.io.igdxlsworkbook;

import model3.SQPick;
import model3.Well;
import model3.WellInterp;

import util.gridwriter.GridSheet;

public class IGDWorksheetWriterSQPick implements IXLSWorksheetWriter{
    private final SampleFormatter sampleFormatter;
    
    public IGDWorksheetWriterSQPick(SampleFormatter sf){
        sampleFormatter = sf;
    }

    @Override
    public String getName() {
        return "Sequence";
    }
    
    @Override
    public boolean hasDataToWrite(Well w, WellInterp interp){
        // An interpretation with an empty pick list produces no sheet data.
        return (interp.getSQPicks().size() > 0);
    }

    @Override
    public void writeHeader(GridSheet gb) {
        gb.addRow("Well Name","Well Code","Top Depth","Text","Top Boundary");
    }
    
    @Override
    public void writeData(GridSheet gb, Well w, WellInterp interp) throws Exception {
        for (SQPick pick: interp.getSQPicks()){
            // The Text cell joins the qualifier and the name directly, with no separator. The cell
            // order follows writeHeader.
            gb.addRow(w.getWellName(),w.getWellCode(),sampleFormatter.getDepthValue(pick.getSample(),w),
                    pick.getQualifier() + pick.getName(),pick.getBnd());
        }
    }
    
}
