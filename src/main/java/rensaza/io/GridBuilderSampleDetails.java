/*
 * Produces a table with one row per sample across the given wells, for spreadsheet export. A
 * header row comes first, then each row gives well name and code, top and base depth, sample type,
 * label, created and modified values and analysis count. When an interpretation id is given and
 * analysis output is on, a stratigraphy column is added, filled from that interpretation for every
 * row.
 */
package rensaza.io;

import com.stratadata.model3.well.sample.SampleType;

import java.sql.SQLException;
import java.util.List;

import model3.Sample;
import model3.Well;
import model3.WellInterp;

import util.SBException;
import util.gridwriter.GridBuilder;

/**Converts a list of wells and their samples to a simple array representation for export to excel
*
*/
public class GridBuilderSampleDetails {

    /**
     * Both flags default to true and are read only when buildSampleDetailsGrid runs, so setters
     * must be called before it.
     */
    private boolean ignoreLogSamples = true;
    private boolean includeAnalysis = true;

    public Object[][] buildSampleDetailsGrid(List<Well> wells, char units, Integer interpId) throws SQLException, SBException {
        GridBuilder gb = new GridBuilder();

        //headers
        gb.addRow(new Object[] {"Well Name", "Well Code", "Top Depth", "Base Depth", "Type", "Label", "Created", "Modified", "Num Analyis"});
        // The extra header column uses the same condition as the per-row stratigraphy cell,
        // keeping headers aligned with data.
        if (interpId != null && includeAnalysis) {
            gb.append(new Object[] {"Stratigraphy"});
        }

        for (Well w : wells) {

            WellInterp interp = null;

            if (interpId != null) {
                interp = w.getInterp(interpId);
            }

            for (Sample s : w.getSamples()) {
                // When ignoring log samples, rows whose type is LOG are left out entirely.
                if (ignoreLogSamples && s.getType() == SampleType.LOG) {
                    continue;
                }

                gb.addRow();

                gb.append(new Object[] {w.getWellName()});
                gb.append(new Object[] {w.getWellCode()});
                gb.append(new Object[] {getTopDepth(s, units)});
                gb.append(new Object[] {getBaseDepth(s, units)});
                gb.append(new Object[] {s.getType().getAbr()});
                gb.append(new Object[] {s.getLabel()});
                gb.append(new Object[] {s.getCreated()});
                gb.append(new Object[] {s.getModified()});
                gb.append(new Object[] {s.getAnalysesCopy().size()});

                if (interp != null && includeAnalysis) {
                    gb.append(new Object[] {s.getStratigraphy(interp, true)});
                }
            }
        }

        return gb.getDataArray();
    }

    /**
     * Returns null for a sample without a top depth instead of asking it for one; getBaseDepth
     * does the same for the base.
     */
    private Double getTopDepth(Sample s, char units) throws SBException {
        if (s.hasTopDepth()) {
            return s.getTopDepth(units);
        } else {
            return null;
        }
    }

    private Double getBaseDepth(Sample s, char units) throws SBException {
        if (s.hasBaseDepth()) {
            return s.getBaseDepth(units);
        } else {
            return null;
        }
    }

    public void setIgnoreLogSamples(boolean value) {
        ignoreLogSamples = value;
    }

    public void setIncludeAnalysisData(boolean value) {
        includeAnalysis = value;
    }
}
