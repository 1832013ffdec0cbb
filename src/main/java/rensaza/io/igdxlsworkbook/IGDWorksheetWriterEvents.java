/*
 * Writes the "Events" worksheet with one row per well event, in six columns that match the header,
 * with the depth formatted by the shared SampleFormatter.
 */
package rensaza.io.igdxlsworkbook;

import model3.Well;
import model3.WellEvent;
import model3.WellInterp;

import util.gridwriter.GridSheet;

public class IGDWorksheetWriterEvents implements IXLSWorksheetWriter{
	
	private final SampleFormatter sampleFormatter;
	
	public IGDWorksheetWriterEvents(SampleFormatter sc){
		this.sampleFormatter=sc;
	}
	
	@Override
	public String getName(){
		return "Events";
	}
	
	@Override
	public boolean hasDataToWrite(Well w, WellInterp wi){
		return (wi.getEvents().size()>0);
	}
	
	@Override
	public void writeHeader(GridSheet gb){
		gb.addRow("Well Name",
				"Well Code",
				"Depth",
				"Type",
				"Event",
				"Discipline"
				);
	}
	
	@Override
	public void writeData(GridSheet gb, Well w, WellInterp wi) throws Exception {
		for (WellEvent we: wi.getEvents()){
			String discipline=null;
			// Events without a discipline taxon leave the Discipline cell null; otherwise the cell
			// gets the taxon's getAbr(false) abbreviation.
			if(we.getDiscIDTaxon() != null){
				discipline = we.getDiscIDTaxon().getAbr(false);
			}
			gb.addRow(w.getWellName(),
					w.getWellCode(),
					sampleFormatter.getDepthValue(we.getSample(),w),
					we.getType(),
					we.getSbEvent().getName(),
					discipline);
		}
	}
}
