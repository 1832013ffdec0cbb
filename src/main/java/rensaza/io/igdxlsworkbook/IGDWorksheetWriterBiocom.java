/*
 * Writes one worksheet of Biocom comments for a well interpretation, keeping only the comments
 * whose discipline matches the one given at construction. The SampleFormatter decides the depth
 * value and whether a separate Type column exists, so the header and the data rows must consult it
 * the same way.
 */
package rensaza.io.igdxlsworkbook;

import com.stratadata.model3.Discipline;

import model3.Biocom;
import model3.Well;
import model3.WellInterp;

import util.gridwriter.GridSheet;

public class IGDWorksheetWriterBiocom implements IXLSWorksheetWriter{

	private final String worksheetName;
	private final Discipline discipline;
	private final SampleFormatter sampleFormatter;
	
	public IGDWorksheetWriterBiocom(String worksheetName, Discipline d, SampleFormatter sf){
		this.worksheetName=worksheetName;
		this.discipline=d;
		this.sampleFormatter=sf;
	}
	
	
	@Override
	public String getName(){
		return worksheetName;
	}
	
	@Override
	public boolean hasDataToWrite(Well w, WellInterp wi){
		for (Biocom c:wi.getComments()){
			// Disciplines are compared by reference, so a matching comment must hold the same
			// Discipline instance.
			if (c.getDiscipline() == discipline){
				return true;
			}
		}
		// no comments of correct discipline
		return false;
	}
	
	@Override
	public void writeHeader(GridSheet gb){
		// When the sample type is included, the Type column is dropped, giving four headers;
		// otherwise there are five.
		if(sampleFormatter.getIncludeSampleType()){
			gb.addRow("Well Name",
					"Well Code",
					"Depth",
					"Comment");
		}else{
			gb.addRow("Well Name",
					"Well Code",
					"Depth",
					"Type",
					"Comment");			
		}
	}
	
	@Override
	public void writeData(GridSheet gb, Well w, WellInterp wi) throws Exception{
		for (Biocom c:wi.getComments()){
			if (c.getDiscipline() != discipline){
				continue;
			}
			gb.addRow(w.getWellName(),
					w.getWellCode(),
					sampleFormatter.getDepthValue(c.getTopSample(),w));
			// The Type cell is appended under the same condition as in the header, so each row has
			// three cells plus an optional Type plus Comment, which is four or five to match.
			if(!sampleFormatter.getIncludeSampleType()){			
				gb.append(c.getTopSample().getTypeString());						
			}
			gb.append(c.getText());			
		}		
	}
}
