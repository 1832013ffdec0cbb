/*
 * Builds a grid of cells for a text export of sample ages and returns it as a two-dimensional
 * Object array. A bold header row comes first, with the depth unit abbreviation and the age format
 * description in the relevant titles. Each sample then adds one row of eight cells, with its
 * values read for the given interpretation id.
 */
package rensaza.sampleage;

import com.stratadata.util.depth.DepthUnits;

import java.util.List;

import model3.Sample;

import util.AgeFormat;
import util.AgeUtils;
import util.gridwriter.CellFormat;
import util.gridwriter.GridSheet;

public class TextExporterSampleAge {

    public Object[][] getSampleAgeData(List<Sample> samples, int interpId, DepthUnits units, AgeFormat ageUnits) {
        GridSheet gb = new GridSheet();
        char unitChar = units.getChar();
        CellFormat bold = new CellFormat().setBold(true);
        // Only the header cells get the bold format, because clearFormat is called before any data
        // rows are added.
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
            // Each row must append exactly eight cells in header order, or values shift under the
            // wrong titles.
            gb.addRow();
            if (s.hasTopDepth()) {
                gb.append(s.getTopDepth(unitChar));
            } else {
                // An empty string fills the cell when there is no depth, so the later columns stay
                // aligned.
                gb.append("");
            }
            if (s.hasBaseDepth()) {
                gb.append(s.getBaseDepth(unitChar));
            } else {
                gb.append("");
            }
            gb.append(s.getLabel());
            gb.append(s.getTypeString());
            // Age and both errors go through AgeUtils.convertFromMa with the chosen format; the
            // isotope ratio is appended unconverted.
            gb.append(AgeUtils.convertFromMa(s.getAge(interpId), ageUnits));
            gb.append(AgeUtils.convertFromMa(s.getAgeErrorPlus(interpId), ageUnits));
            gb.append(AgeUtils.convertFromMa(s.getAgeErrorMinus(interpId), ageUnits));
            gb.append(s.getRatio(interpId));
        }
        return gb.getObjectArray();

    }
}
