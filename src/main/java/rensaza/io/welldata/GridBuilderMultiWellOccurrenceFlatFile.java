/*
 * Builds a taxon occurrence table over several wells as an array of rows. The first three rows are
 * headers naming each taxon and its category. After them comes one row per included analysis,
 * holding well, analyst, discipline, suite number, depth, sample type and a count per taxon. Every
 * pass uses the same discipline switches and optional analyst set to decide which analyses count.
 * With one sample per row, analyses of the same well sample are merged into one row and the result
 * is sorted by well code and depth. validateOptions lists the cases where that merging would let
 * one count overwrite another; buildGrid does not call it itself.
 */
package rensaza.io.welldata;

import com.stratadata.model3.Discipline;
import com.stratadata.model3.well.analysis.hdr.AbundanceScheme;
import com.stratadata.util.depth.DepthUnits;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rensaza.io.igdxlsworkbook.SampleFormatter;

import model3.AnalystHeader;
import model3.Sample;
import model3.Smpdtl;
import model3.Taxon;
import model3.TaxonOcc;
import model3.Well;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

import util.SBException;
import util.gridwriter.CellFormat;
import util.gridwriter.GridCell;
import util.gridwriter.GridSheet;

public class GridBuilderMultiWellOccurrenceFlatFile {

    /**
     * Format for the taxon name and category header cells, rotating their text by 90 degrees.
     */
    private static final CellFormat ROTATED_TAXON_FORMAT = new CellFormat().setTextRotation((short) 90);
    /**
     * Rows 0 to 2 hold headers; sortDataArray keeps exactly this many rows in place, and buildGrid
     * numbers data rows from it.
     */
    private static final int NUM_HEADER_ROWS = 3;
    /**
     * Fixed layout of data rows: 0 well name, 1 well code, 2 analyst, 3 discipline, 4 suite
     * number, 5 depth, 6 sample type, and taxon counts from column 7 on. Analyst, discipline and
     * suite are addressed as offsets from this column.
     */
    private static final int WELL_CODE_COLUMN = 1;
    /**
     * Depth column, the secondary sort key; taxon counts start two columns after it.
     */
    private static final int SAMPLE_DEPTH_COLUMN = 5;
    private boolean includeMicro = true;
    private boolean includeMacro = true;
    private boolean includeNanno = true;
    private boolean includePally = true;
    private boolean useCuttingCorrections = true;
    /**
     * When true, each new row starts with 0.0 in every taxon column instead of leaving absent taxa
     * empty.
     */
    private boolean useZeroWhenNoCount = false;
    private boolean useCoreCorrections = true;
    /**
     * Null means no analyst filter; otherwise only analyses whose analyst is in the set are used.
     */
    private Set<String> selectedAnalysts = null;
    /**
     * Units character passed to the depth formatter, also shown in lower case in the depth column
     * title.
     */
    private char exportUnits = DepthUnits.M.getChar();
    /**
     * When true, analyses of the same well and sample share one row (see the merge branch in
     * buildGrid).
     */
    private boolean oneSamplePerRow = false;

    /**
     * Returns readable error messages, or an empty list; nothing is checked unless oneSamplePerRow
     * is set. A merged row has one cell per taxon, so two analyses of a sample in one discipline,
     * or one taxon counted under two disciplines, would leave only the last written count.
     */
    public List<String> validateOptions(List<Well> wells) throws SQLException, SBException {
        List<String> errors = new ArrayList<String>();
        if (oneSamplePerRow) {
            List<String> samplesWithMultipleAnalyses = findSapmlesWithMultipleAnalyses(wells);
            if (!samplesWithMultipleAnalyses.isEmpty()) {
                // A single problem is reported inline; several are listed one per line in one
                // message.
                if (samplesWithMultipleAnalyses.size() == 1) {
                    errors.add("Can't generate output with the one sample per line option because the sample " + samplesWithMultipleAnalyses.get(0) + " has multiple analyses within the same discipline.");
                } else {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Can't generate output with the one sample per line option because multiple analysis within the same discipline have been found for samples:\n");
                    for (String s : samplesWithMultipleAnalyses) {
                        sb.append(s).append("\n");
                    }

                    errors.add(sb.toString());
                }
            }

            List<String> taxonCountsFromDifferentDisciplines = findTaxonCountsFromDifferentDisciplines(wells);
            if (!taxonCountsFromDifferentDisciplines.isEmpty()) {
                if (taxonCountsFromDifferentDisciplines.size() == 1) {
                    // Each entry already reads 'taxon in well sample is recorded for A and B', so
                    // only a closing full stop is added.
                    errors.add("Can't generate output with the one sample per line option because the taxon " + taxonCountsFromDifferentDisciplines.get(0) + ".");
                } else {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Can't generate output with the one sample per line option because multiple taxon are recorded in multiple disciplines for the same samples:\n");
                    for (String s : taxonCountsFromDifferentDisciplines) {
                        sb.append(s).append("\n");
                    }

                    errors.add(sb.toString());
                }
            }
        }
        return errors;
    }

    /**
     * Makes two passes over the wells. The first loads each well's analyses and gathers every
     * taxon found in an included analysis; the second writes the rows. The sheet's object array is
     * returned, sorted only when oneSamplePerRow is set.
     */
    public Object[][] buildGrid(List<Well> wells) throws SQLException, SBException {
        GridSheet gb = new GridSheet();
        SampleFormatter sf = new SampleFormatter(false, false, useCoreCorrections, useCuttingCorrections);
        Set<Taxon> allTaxon = new HashSet<Taxon>();
        for (Well w : wells) {
            w.loadAnalyses();
            for (AnalystHeader analysisHead : w.getAnalystHeaders()) {
                if (!includeAnalysis(analysisHead)) {
                    continue;
                }
                for (Smpdtl analysis : w.getAnalyses(analysisHead.getDiscipline(), analysisHead.getAnalyst(), analysisHead.getAnalyNumber())) {
                    for (TaxonOcc occ : analysis.getOccurUnsorted()) {
                        allTaxon.add(occ.getTaxon());
                    }
                }
            }
        }

        // Sorting by Taxon's natural order fixes each taxon's column at 7 plus its index here; for
        // example, the taxon at index 2 lands in column 9.
        List<Taxon> taxonList = new ArrayList<Taxon>(allTaxon);
        Collections.sort(taxonList);

        // Seven empty cells cover the well to sample type columns, so taxon names line up over
        // their count columns.
        gb.append(new Object[]{null, null, null, null, null, null, null});
        for (Taxon t : taxonList) {
            gb.appendFormatted(ROTATED_TAXON_FORMAT, new Object[]{t.toString()});
        }

        gb.addRow();
        gb.append(new Object[]{null, null, null, null, null, null, "Category"});

        for (Taxon t : taxonList) {
            gb.appendFormatted(ROTATED_TAXON_FORMAT, new Object[]{t.getCatMnem()});
        }

        gb.addRow();

        gb.append(new Object[]{"Well", "Well Code", "Analyst", "Discipline", "Suite No", "Depth (" + Character.toLowerCase(exportUnits) + ")", "Sample Type"});

        int rowNumber = NUM_HEADER_ROWS; // Data starts on the 4th row (NUM_HEADER_ROWS == 3)

        // Maps each (well, sample) to the index of the row first written for it; it is filled in
        // both modes but read only when oneSamplePerRow is set.
        Map<Pair<Well, Sample>, Integer> sampleHash = new HashMap<Pair<Well, Sample>, Integer>();

        for (Well w : wells) {
            for (AnalystHeader analysisHead : w.getAnalystHeaders()) {
                if (!includeAnalysis(analysisHead)) {
                    continue;
                }
                for (Smpdtl analysis : w.getAnalyses(analysisHead.getDiscipline(), analysisHead.getAnalyst(), analysisHead.getAnalyNumber())) {
                    // The pair is the merge key, so the same sample in another well still gets its
                    // own row.
                    ImmutablePair pair = new ImmutablePair(w, analysis.getSample());
                    if (oneSamplePerRow && sampleHash.containsKey(pair)) {
                        // Analyst, discipline abbreviation and suite number are appended with ', '
                        // to the row's existing text, e.g. 'AB' becomes 'AB, CD'.
                        int rowForSample = sampleHash.get(pair);

                        //Append analyst name
                        String newAnalystString = gb.getValueOfCell(rowForSample, WELL_CODE_COLUMN + 1) + ", " + analysisHead.getAnalyst();
                        gb.setValueOfCell(rowForSample, WELL_CODE_COLUMN + 1, newAnalystString);

                        //Append discipline
                        String newDisciplineString = gb.getValueOfCell(rowForSample, WELL_CODE_COLUMN + 2) + ", " + analysisHead.getDiscipline().getAbr(false);
                        gb.setValueOfCell(rowForSample, WELL_CODE_COLUMN + 2, newDisciplineString);

                        //Append SuiteNumber
                        String newSuiteNumberString = gb.getValueOfCell(rowForSample, WELL_CODE_COLUMN + 3) + ", " + analysisHead.getAnalyNumber();
                        gb.setValueOfCell(rowForSample, WELL_CODE_COLUMN + 3, newSuiteNumberString);

                        //Include occurrences
                        for (TaxonOcc occ : analysis.getOccurUnsorted()) {
                            double count = getOccCount(occ, analysis);
                            // 6 + WELL_CODE_COLUMN is 7, the same first taxon column as
                            // SAMPLE_DEPTH_COLUMN + 2 below. indexOf finds the taxon because the
                            // first pass applied the same filter to the same analyses.
                            int col = 6 + WELL_CODE_COLUMN + taxonList.indexOf(occ.getTaxon());
                            gb.setValueOfCell(rowForSample, col, count);
                        }

                    } else {//This is the first discipline for this sample (row hasn't been populated yet)
                        // Width is 7 fixed columns plus one per taxon; twelve taxa give 19 cells.
                        Object[] rowItems = new Object[6 + WELL_CODE_COLUMN + taxonList.size()];

                        rowItems[0] = w.getWellName();
                        rowItems[WELL_CODE_COLUMN] = w.getWellCode();
                        rowItems[WELL_CODE_COLUMN + 1] = analysisHead.getAnalyst();
                        rowItems[WELL_CODE_COLUMN + 2] = analysisHead.getDiscipline().getAbr(false);
                        rowItems[WELL_CODE_COLUMN + 3] = analysisHead.getAnalyNumber();
                        rowItems[SAMPLE_DEPTH_COLUMN] = sf.getDepthValue(analysis.getSample(), w, exportUnits);
                        rowItems[SAMPLE_DEPTH_COLUMN + 1] = analysis.getSample().getTypeString();

                        // Zeros are written only for new rows, so a merged row keeps 0.0 for taxa
                        // none of its analyses counted, and a later count replaces the zero.
                        if (useZeroWhenNoCount) {
                            for (int i = 0; i < taxonList.size(); i++) {
                                rowItems[SAMPLE_DEPTH_COLUMN + 2 + i] = 0.0;
                            }
                        }

                        // Cells for taxa absent from this analysis stay null unless zero-filled
                        // above.
                        for (TaxonOcc occ : analysis.getOccurUnsorted()) {
                            rowItems[SAMPLE_DEPTH_COLUMN + 2 + taxonList.indexOf(occ.getTaxon())] = getOccCount(occ, analysis);
                        }

                        gb.addRow(rowItems);
                        sampleHash.put(pair, rowNumber);
                        // rowNumber advances only when a row is added, so it always equals the
                        // next row's index and the index stored for merging stays correct.
                        rowNumber++;
                    }
                }
            }
        }
        Object[][] data = gb.getObjectArray();
        //If the data is one sample per row, the data must be sorted.
        if (oneSamplePerRow) {
            return sortDataArray(data);
        }
        return data;
    }

    /**
     * Sorts according to well Code and Sample Depth. Assumes rows 0-2 contain headers.
     */
    private Object[][] sortDataArray(Object[][] unsortedData) {
        // Splits off the header rows, sorts only the data rows, then rejoins them with the three
        // header rows on top.
        Object[][] headerRows = new Object[NUM_HEADER_ROWS][];
        Object[][] dataRows = new Object[unsortedData.length - NUM_HEADER_ROWS][];

        for (int i = 0; i < unsortedData.length; i++) {
            if (i < NUM_HEADER_ROWS) {
                headerRows[i] = unsortedData[i];
            } else {
                dataRows[i - NUM_HEADER_ROWS] = unsortedData[i];
            }
        }

        // Orders by well code using case-sensitive String.compareTo, then by ascending depth.
        // Cells are unwrapped first because the sheet may hold GridCell objects, and the depth
        // value must be a Double for the cast. Arrays.sort is stable, so equal rows keep their
        // insertion order.
        Arrays.sort(dataRows, new Comparator<Object[]>() {
            @Override
            public int compare(Object[] a, Object[] b) {
                String wellCodeA = getCellValue(a[WELL_CODE_COLUMN]).toString();
                String wellCodeB = getCellValue(b[WELL_CODE_COLUMN]).toString();

                int result = wellCodeA.compareTo(wellCodeB);
                if (result == 0) {
                    Double depthA = (Double) getCellValue(a[SAMPLE_DEPTH_COLUMN]);
                    Double depthB = (Double) getCellValue(b[SAMPLE_DEPTH_COLUMN]);
                    result = Double.compare(depthA, depthB);
                }
                return result;
            }
        });

        Object[][] sortedData = new Object[headerRows.length + dataRows.length][];

        for (int i = 0; i < sortedData.length; i++) {
            if (i < headerRows.length) {
                sortedData[i] = headerRows[i];
            } else {
                sortedData[i] = dataRows[i - headerRows.length];
            }
        }

        return sortedData;
    }

    /**
     * Unwraps a GridCell to its value; any other object, including null, is returned unchanged.
     */
    private Object getCellValue(Object cell) {
        if (cell instanceof GridCell) {
            return ((GridCell) cell).getValue();
        }
        return cell;
    }

    /**
     * Looks up the abundance scheme by the header's scheme id, passing null when none is found.
     * The occurrence then derives its count from that scheme and the analysis's coarse, medium and
     * fine values.
     */
    private double getOccCount(TaxonOcc occ, Smpdtl analysis) {
        return occ.getDerivedCount(analysis.getDatabase().getAbundanceSchemeService().findAbundanceScheme(analysis.getHeader().getAbnSchID()).orElse(null),
                analysis.getCoarse(), analysis.getMedium(), analysis.getFine());
    }

    public void setIncludeMicro(boolean includeMicro) {
        this.includeMicro = includeMicro;
    }

    public void setIncludeMacro(boolean includeMacro) {
        this.includeMacro = includeMacro;
    }

    public void setIncludeNanno(boolean includeNanno) {
        this.includeNanno = includeNanno;
    }

    public void setIncludePally(boolean includePally) {
        this.includePally = includePally;
    }

    public void setCoreCorrectionForCutting(boolean coreCorrectionForCutting) {
        this.useCuttingCorrections = coreCorrectionForCutting;
    }

    public void setCoreCorrectionForCore(boolean coreCorrectionForCore) {
        this.useCoreCorrections = coreCorrectionForCore;
    }

    public void setSelectedAnalysts(Set<String> selected) {
        this.selectedAnalysts = selected;
    }

    public void setExportUnits(char units) {
        this.exportUnits = units;
    }

    public void setInsertZeroWhenNoCount(boolean value) {
        this.useZeroWhenNoCount = value;
    }

    public void setOneSamplePerRow(boolean value) {
        this.oneSamplePerRow = value;
    }

    /**
     * Keeps an analysis when its discipline switch is on, and also when the analyst set is given
     * and contains its analyst. Disciplines outside these four cases are not excluded by the
     * switch.
     */
    private boolean includeAnalysis(AnalystHeader analysisHead) throws SQLException {
        switch (analysisHead.getDiscipline()) {
            case MICRO:
                if (!includeMicro) {
                    return false;
                }
                break;
            case MACRO:
                if (!includeMacro) {
                    return false;
                }
                break;
            case PALY:
                if (!includePally) {
                    return false;
                }
                break;
            case NANNO:
                if (!includeNanno) {
                    return false;
                }
                break;
        }
        if (selectedAnalysts != null && !selectedAnalysts.contains(analysisHead.getAnalyst())) {
            return false;
        }
        return true;
    }

    /**
     * Keys each included analysis by well code, sample and discipline abbreviation. Every repeat
     * of a key after the first is added, so a key seen three times appears twice.
     */
    private List<String> findSapmlesWithMultipleAnalyses(List<Well> wells) throws SQLException, SBException {
        List<String> foundSamples = new ArrayList<String>();
        Map<String, Boolean> sampleHash = new HashMap<String, Boolean>();

        for (Well w : wells) {
            for (AnalystHeader analysisHead : w.getAnalystHeaders()) {
                if (!includeAnalysis(analysisHead)) {
                    continue;
                }
                for (Smpdtl analysis : w.getAnalyses(analysisHead.getDiscipline(), analysisHead.getAnalyst(), analysisHead.getAnalyNumber())) {
                    String descirption = getSampleMatchDescription(analysis.getSample(), w, analysisHead.getDiscipline());
                    if (sampleHash.containsKey(descirption)) {
                        foundSamples.add(descirption);
                        continue;
                    }
                    sampleHash.put(descirption, true);
                }
            }
        }
        return foundSamples;
    }

    private String getSampleMatchDescription(Sample s, Well w, Discipline d) {
        return w.getWellCode() + " " + s + " (" + d.getAbr(false) + ")";
    }

    private String getTaxonSampleWellString(Sample s, Well w, Taxon t) {
        return t.toString() + " in " + w.getWellCode() + " " + s;
    }

    /**
     * For each taxon in each well sample, collects the disciplines of included analyses that
     * record it. Returns one message per key recorded under more than one discipline.
     */
    private List<String> findTaxonCountsFromDifferentDisciplines(List<Well> wells) throws SQLException, SBException {
        List<String> warnings = new ArrayList<String>();
        Map<String, Set<Discipline>> hash = new HashMap<String, Set<Discipline>>();

        for (Well w : wells) {
            for (AnalystHeader analysisHead : w.getAnalystHeaders()) {
                for (Smpdtl analysis : w.getAnalyses(analysisHead.getDiscipline(), analysisHead.getAnalyst(), analysisHead.getAnalyNumber())) {
                    if (!includeAnalysis(analysisHead)) {
                        continue;
                    }
                    for (TaxonOcc occ : analysis.getOccurUnsorted()) {
                        String taxonString = getTaxonSampleWellString(analysis.getSample(), w, occ.getTaxon());
                        if (!hash.containsKey(taxonString)) {
                            hash.put(taxonString, new HashSet<Discipline>());
                        }
                        // The discipline is taken from the analysis itself; the set drops repeats
                        // from several analyses in one discipline.
                        hash.get(taxonString).add(analysis.getDiscipline());
                    }
                }
            }
        }

        // HashMap and HashSet iteration has no fixed order, so messages and discipline names may
        // come out in any order.
        for (String key : hash.keySet()) {
            if (hash.get(key).size() > 1) {
                StringBuilder sb = new StringBuilder();
                sb.append(key).append(" is recorded for ");
                Iterator<Discipline> i = hash.get(key).iterator();
                // The set holds at least two entries here. The first name is written bare, middle
                // ones after ', ' and the last after ' and ', so three disciplines A, B, C give
                // 'A, B and C'.
                sb.append(i.next().getAbr(false));
                while (i.hasNext()) {
                    Discipline d = i.next();
                    if (i.hasNext()) {
                        sb.append(", ").append(d.getAbr(false));
                    } else {
                        sb.append(" and ").append(d.getAbr(false));

                    }
                }
                warnings.add(sb.toString());
            }
        }

        return warnings;
    }

}
