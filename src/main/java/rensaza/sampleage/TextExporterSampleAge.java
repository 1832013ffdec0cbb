/*
 * Builds a grid of sample depths, label, type and per-interpretation age data, with a bold header
 * row whose unit labels match the converted values. The grid is returned as an object array.
 */
package rensaza.sampleage;

import java.util.List;

import model3.Sample;

import util.AgeFormat;
import util.AgeUtils;
import com.stratadata.util.depth.DepthUnits;
import util.gridwriter.CellFormat;
import util.gridwriter.GridSheet;

public class TextExporterSampleAge {

	public Object[][] getSampleAgeData(List<Sample> samples, int interpId, DepthUnits units, AgeFormat ageUnits) {
		GridSheet gb = new GridSheet();
		char unitChar = units.getChar();

		// Only the header row is bold, because the format is cleared before any data rows are
		// added.
		CellFormat bold = new CellFormat().setBold(true);
		gb.setFormat(bold);
		gb.appendString("Top Depth (%s)", units.getAbr());
		gb.appendString("Base Depth (%s)", units.getAbr());
		gb.append("Label");
		gb.append("Type");
		gb.appendString("Age (%s)", ageUnits.getDescr());
		gb.appendString("Positive Error (%s)", ageUnits.getDescr());
		gb.appendString("Negative Error (%s)", ageUnits.getDescr());
		gb.append("Isotope Ratio");
		gb.clearFormat();
		for (Sample s : samples) {
			gb.addRow();
			// An empty string holds the cell when a depth is missing, so later columns stay
			// aligned under their headers.
			if (s.hasTopDepth()) {
				gb.append(s.getTopDepth(unitChar));
			} else {
				gb.append("");
			}
			if (s.hasBaseDepth()) {
				gb.append(s.getBaseDepth(unitChar));
			} else {
				gb.append("");
			}
			gb.append(s.getLabel());
			gb.append(s.getTypeString());
			// Age, both errors and the ratio are read for the given interpretation id, and the
			// ages are converted to the requested format.
			gb.append(AgeUtils.convertFromMa(s.getAge(interpId), ageUnits));
			gb.append(AgeUtils.convertFromMa(s.getAgeErrorPlus(interpId), ageUnits));
			gb.append(AgeUtils.convertFromMa(s.getAgeErrorMinus(interpId), ageUnits));
			gb.append(s.getRatio(interpId));
		}
		return gb.getObjectArray();
	}
}
