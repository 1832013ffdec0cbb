/*
 * Writes a sample CSV for one well: a title line, a header row, then one row per sample. Header
 * and data rows test the same SampleReportOptions switches in the same order, so the columns stay
 * aligned. When the analysis summary is on, each discipline in SBdb.discArr gets one cell per row.
 * Every field, including the last one on a row, is followed by the comma delimiter.
 */
package rensaza.io;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

import model3.SBdb;
import model3.Sample;
import model3.Smpdtl;

import util.SBException;

public class TextExporterSamples {

	public void writeSamplesCSV(Writer out, List<Sample> samples, SBdb sbdb, String wellName, char wellUnits, SampleReportOptions options) throws IOException, SBException {
		char delim=',';

		// The blank line separates the title from the column header row.
		out.write("StrataBugs sample report for well: "+wellName+"\n\n");

		if (options.includeDepthRange()){
			out.write("top"+delim+"base"+delim);
		} else {
			out.write("sample"+delim);
		}
		if (options.includeSampleType()){
			out.write("type"+delim);
		}
		if (options.includeLabel())
			out.write("label"+delim);
		// Discipline columns get a header whenever the analysis summary is included, matching
		// the fields written in the data rows.
		if (options.includeAnalysisSummary()){
			for (char d : SBdb.discArr) {
				out.write(SBdb.getDiscAbr(d)+delim);
			}
		}
		out.write("\n");
		for (Sample s : samples){
			if (options.includeDepthRange()){
				// A missing depth leaves the field empty, but the delimiter is still written so
				// the base and later columns keep their place.
				if (s.hasTopDepth())out.write(""+s.getTopDepth(wellUnits));
				out.write(delim);
				if (s.hasBaseDepth())out.write(""+s.getBaseDepth(wellUnits));
				out.write(delim);
			} else {
				// Without the depth range, one column holds the sample's own text form in the
				// well's units.
				out.write(s.toString(wellUnits, true, false, false, false, null, null)+delim);
			}
			if (options.includeSampleType()){
				out.write(s.getType().getAbr()+delim);
			}
			if (options.includeLabel())
				out.write(s.getLabel()+delim);
			if (options.includeAnalysisSummary()){
				for (char discID : SBdb.discArr) {
					if (s.hasDisciplineData(discID)) {
						String analystString = "";
						// With analysts on, every matching analysis header is joined with spaces.
						// With analysts off, the discipline abbreviation is written once, however
						// many analyses match.
						for (Smpdtl dtl : s.getSmpdtls()) {
							if (dtl.getDiscID() == discID) {
								if (options.includeAnalysts()) {
									if (!analystString.isEmpty()) analystString += " ";
									analystString += dtl.getHeader().toString();
								} else if (analystString.isEmpty()) {
									analystString += SBdb.getDiscAbr(discID);
								}
									// Only when barren analyses are flagged: with analysts listed,
									// "(barren)" is added once per cell; without, it is added for
									// every barren analysis.
									if (options.flagBarren() && dtl.getBarren() && (!options.includeAnalysts() || !analystString.contains("barren")) )
										analystString += "(barren)";
							}
						}
						out.write(analystString);
					}
					// The delimiter is written even when the sample has no data for this
					// discipline, leaving an empty cell that keeps the following columns aligned.
					out.write(delim);
				}
			}
			out.write("\n");
		}
	}
}
