/*
 * Writes the "Interval Comments" worksheet, with one five-column row per interval comment of a
 * well interpretation.
 */
package rensaza.io.igdxlsworkbook;

import model3.Intcom;
import model3.Well;
import model3.WellInterp;

import util.gridwriter.GridSheet;

public class IGDWorksheetWriterIntcom implements IXLSWorksheetWriter{
	
	public String getName(){
		return "Interval Comments";
	}
	
	public boolean hasDataToWrite(Well w, WellInterp wi){
		return (wi.getIntcoms().size() > 0);
	}
	
	public void writeHeader(GridSheet gb){
		gb.addRow("Well Name",
				"Well Code",
				"Top Depth",
				"Base Depth",
				"Comment");
	}
	
	public void writeData(GridSheet gb, Well w, WellInterp wi){
		for(Intcom i:wi.getIntcoms()){
			// Depths are written as Intcom returns them, without a SampleFormatter, so the unit
			// and type depth options have no effect here.
			gb.addRow(w.getWellName(),
					w.getWellCode(),
					i.getTopDepth(),
					i.getBaseDepth(),
					i.getComments());
		}
	}
}
