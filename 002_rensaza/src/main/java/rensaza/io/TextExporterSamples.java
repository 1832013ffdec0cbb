/*
 * Writes a comma-delimited sample report for one well to a Writer: a title line, a heading row
 * whose columns follow SampleReportOptions, then one row per sample in list order. When lithology
 * output is on, the lithology columns are the union of lithologies found across all given samples,
 * ordered by sort order. Each row writes its cells under the same conditions as the heading,
 * followed by a delimiter, so the columns stay aligned.
 */
package rensaza.io;

import java.io.IOException;
import java.io.Writer;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import model3.Lithology;
import model3.SBdb;
import model3.Sample;
import model3.SampleLithologyUnit;
import model3.Smpdtl;

import util.SB;
import util.SBException;

public class TextExporterSamples {

	public void writeSamplesCSV(Writer out, List<Sample> samples, SBdb sbdb, String wellName, char wellUnits, SampleReportOptions options) throws IOException, SBException {
		char delim = ',';
		out.write("StrataBugs sample report for well: " + wellName + "\n\n");
		if (options.includeDepthRange())
        	out.write("top" + delim + "base" + delim);
		else
	        out.write("sample" + delim);
        if (options.includeSampleType())
        	out.write("type" + delim);
        if (options.includeLabel())
        	out.write("label" + delim);
        // Discipline column headings appear whenever summaries are on, matching the rows below,
        // which always write one cell per discipline in that case.
        if (options.includeAnalysisSummary()) {
        	for (char discID : SBdb.discArr)
        		out.write(SBdb.getDiscAbr(discID) + delim);
        }
		
		//Get all lithologies...
		List<Lithology> sortedLiths = null;
        // The HashSet removes repeat lithologies, as judged by Lithology's equals, before they are
        // ordered. If no sample has any lithology, sortedLiths stays null and no lithology columns
        // are written.
        if (options.lithology() != SampleReportOptions.LITH_NONE) {
    		//Find all lithologies...
    		HashSet<Lithology> lithologies = new HashSet<Lithology>();
    		for (Sample sample : samples) {
    			if (sample.getLithology() != null) {
        			for (SampleLithologyUnit unit : sample.getLithology().getLithology())
        				lithologies.add(unit.getDescription());
    			}
    		}
    		//Place in correct order.
    		if (!lithologies.isEmpty()) {
        		sortedLiths = new LinkedList<>();
        		// Insertion sort into the list: each lithology goes before the first entry with a
        		// larger sort order, or at the end. For example, sort orders 5, 2, 9 become [5],
        		// then [2, 5], then [2, 5, 9]. Equal orders keep the HashSet's iteration order.
        		for (Lithology hashLith : lithologies) {
        			boolean found = false;
        			int pos = 0;
					for (Lithology listLith : sortedLiths) {
        				if (hashLith.getSortOrder() < listLith.getSortOrder()) {
        					found = true;
        					sortedLiths.add(pos, hashLith);
        					break;
        				}
        				pos++;
        			}
					if (!found)
        				sortedLiths.add(hashLith);
        		}
    		}
    	}
        //If we have lithology, then write each one as a column heading...
		if (sortedLiths != null) {
        	for (Lithology l : sortedLiths)
        		out.write(l.getDescr() + delim);
		}
        out.write("\n");
		for (Sample sample : samples) {
			//Don't write row if we have a lithology and it's empty unless we have analysis summaries...
			if (sortedLiths != null && (sample.getLithology() == null || sample.getLithology().getLithology().isEmpty()) && !options.includeAnalysisSummary())
				continue;
			// A missing top or base depth leaves its cell empty, but the delimiter is still
			// written so later columns do not shift.
			if (options.includeDepthRange()) {
	        	if (sample.hasTopDepth())
	        		out.write(SB.floatString(sample.getTopDepth(wellUnits), 2).trim());
	        	out.write(delim);
	        	if (sample.hasBaseDepth())
	        		out.write(SB.floatString(sample.getBaseDepth(wellUnits), 2).trim());
	        	out.write(delim);
			}
			else {
				out.write(sample.toString(wellUnits, true, false, false, false, null, null) + delim);
			}
        	if (options.includeSampleType())
        		out.write(sample.getType().getAbr() + delim);
        	if (options.includeLabel())
        		out.write(sample.getLabel() + delim);
        	if (options.includeAnalysisSummary()) {
		    	// Every discipline cell gets a delimiter even when the sample has no data for that
		    	// discipline, matching the heading row.
		    	for (char discID : SBdb.discArr) {
		    		if (sample.hasDisciplineData(discID)) {
		    			String analystString = "";
		    			for (Smpdtl dtl : sample.getAnalysesCopy()) {
		    				if (dtl.getDiscID() == discID) {
			    				// With analysts on, the header strings of the matching analyses
			    				// are joined with spaces. Otherwise the cell holds only the
			    				// discipline abbreviation, written once.
			    				if (options.includeAnalysts()) {
			    					if (!analystString.isEmpty())
			    						analystString += " ";
			    					analystString += dtl.getHeader().toString();
			    				}
			    				else if (analystString.isEmpty())
			    					analystString += SBdb.getDiscAbr(discID);
			    				//Barren
			    				if (options.flagBarren() && dtl.getBarren() && !(options.includeAnalysts() && analystString.contains("barren")))
			    					analystString += "(barren)";
		    				}
		    			}
		    			out.write(analystString);
		    		}
		    		out.write(delim);
		    	}
        	}
        	if (sortedLiths != null) {
				for (Lithology l : sortedLiths) {
					boolean written = false;
					if (sample.getLithology() != null) {
						for (SampleLithologyUnit unit : sample.getLithology().getLithology()) {
							if (unit.getDescription().getLithID() == l.getLithID()) {
								// Lithology is matched by ID. LITH_RELATIVE turns a percentage
								// into a fraction, so 25 is written as "0.25", while other modes
								// write the value as is, so 25 becomes "25.0".
								float value = unit.getPercent() / (options.lithology() == SampleReportOptions.LITH_RELATIVE ? 100.0f : 1.0f);
								out.write("" + value);
								written = true;
								break;
							}
						}
					}
					// Without fillZeros, a lithology the sample lacks leaves an empty cell rather
					// than "0".
					if (!written && options.fillZeros())
						out.write("0");
					out.write(delim);
				}
	    	}
        	out.write("\n");
		}
	}
}
