/*
 * Writes a plain-text report for a list of wells through an ITextWriter: a report header, then for
 * each well a name line, a summary of analyses by discipline and a species table for each
 * analysis, with horizontal rules between sections. Both the summary and the details walk
 * disciplines in the fixed order MACRO, MICRO, NANNO, PALY. Each occurrence count is derived
 * through the abundance scheme that the analysis header points to, looked up from the database,
 * and percentages are taken against the analysis total built the same way. The units code and the
 * empty-samples flag are instance state read while writing, so they must be set before
 * writeReport.
 */
package rensaza.io;

import com.stratadata.model3.Discipline;
import com.stratadata.model3.well.analysis.hdr.AbundanceScheme;

import java.io.IOException;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.logging.Logger;

import model3.SBdb;
import model3.Sample;
import model3.Smpdtl;
import model3.TaxonOcc;
import model3.Well;

import org.apache.commons.lang3.StringUtils;

import com.stratadata.util.depth.DepthUnits;
import util.ITextWriter;
import util.SBException;
import util.gridwriter.GridBuilder;

public class OrganiserReportWriter {
	private static Logger log = Logger.getLogger(OrganiserReportWriter.class.getName());
	/**
	 * Formats the report date and each analysis's modified date as day, abbreviated month name and
	 * four-digit year, in the default locale.
	 */
	private DateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
	/**
	 * Passed to Well.getPrefUnits whenever a depth is formatted; 'M' is what is passed if setUnits
	 * is never called.
	 */
	private char units = 'M';
	private final SBdb db;
	/**
	 * When true, the well summary opens with a table of samples that have no analyses.
	 */
	private boolean includeEmptySamples = false;// default - do not include

	public OrganiserReportWriter(SBdb db) {
		this.db = db;
	}

	/**
	 * Picks the count columns in a detail table: SplitCounts adds coarse, medium, fine and total
	 * columns plus a weight heading, SingleCount a single count column, and SubCount forces the
	 * abundance column. writeSampleAnalysisDetails chooses only SplitCounts or SingleCount.
	 */
	private enum DisplayCountDetails  {
		SplitCounts,
		SingleCount,
		SubCount
	}

	public char getUnits() {
		return units;
	}

	public void setUnits(char units) {
		this.units = units;
	}

	public void setIncludeEmptySamples(boolean value) {
		this.includeEmptySamples = value;
	}

	/**
	 * Writes the report header once, then four sections for each well in list order, each followed
	 * by a horizontal rule.
	 */
	public void writeReport(ITextWriter writer, List<Well> wells, String currentUser, Date reportDate) throws IOException, SBException, SQLException {
		writeReportHeader(writer, currentUser, reportDate);
		writer.writeHR();
		for (Well w : wells) {
			writeWellHeader(writer, w);
			writer.writeHR();
			writeSampleAnalysisSummary(w, writer);
			writer.writeHR();
			writeSampleAnalysisDetails(w, writer);
			writer.writeHR();
		}
	}

	/**
	 * Discipline is the outer loop, so all analyses of one discipline are written across every
	 * sample before the next discipline starts. An analysis with no weight, no fractions and no
	 * split counts gets a single count column; any other analysis gets split columns.
	 */
	void writeSampleAnalysisDetails(Well w, ITextWriter writer) throws SQLException, SBException, IOException {
		for (Discipline d : Arrays.asList(Discipline.MACRO, Discipline.MICRO, Discipline.NANNO, Discipline.PALY)){
			for (Sample s : w.getSamples()){
				for (Smpdtl a : s.getAnalysesCopy()) {
					if (a.getDiscipline() != d) continue;

					if (isSimpleAnalysis(a)) {
						writeAnalysisDetails(writer, w, s, a, DisplayCountDetails.SingleCount, hasSemiQuantData(a));
					} else
						writeAnalysisDetails(writer, w, s, a, DisplayCountDetails.SplitCounts, hasSemiQuantData(a));
					}
			}
		}
	}

	/**
	 * A scheme ID of 0 is treated as "no abundance scheme", so the analysis is not asked, and the
	 * abundance column is left out.
	 */
	private boolean hasSemiQuantData(Smpdtl a) {
		if ( a.getHeader().getAbnSchID() == 0) {
			return false;
		}
		return a.hasSemiQuantData();
	}

	/**
	 * All four values must be exactly 0 and there must be no split-count data; for example, weight
	 * 0 with coarse 0.5 returns false, which selects SplitCounts.
	 */
	private boolean isSimpleAnalysis(Smpdtl a) {
		if (a.getWeight() == 0 && a.getCoarse() == 0 && a.getMedium() == 0 && a.getFine() == 0){
			return !a.hasSplitCountData();
		}
		return false;
	}

	/**
	 * The header row and every data row append the same optional columns in the same order, so
	 * they stay aligned. An abundance column appears when semi-quantitative data is shown; in
	 * single-count mode it replaces the count column instead of sitting beside it.
	 */
	private void writeAnalysisDetails(ITextWriter writer, Well w, Sample s, Smpdtl a, DisplayCountDetails countDisplay, boolean includeSubjectAbundance) throws SBException, SQLException, IOException {
		String headingFormat = "Sample: %1$s %2$s %3$s";
		if (countDisplay == DisplayCountDetails.SplitCounts) {
			// Positional indices 4 to 7 take the weight and the three fractions from the shared
			// argument list; without this suffix, String.format ignores those extra arguments.
			headingFormat+=" Weight:%4$5.2f Coarse:%5$5.2f Medium:%6$5.2f Fine:%7$5.2f";
		}
		writer.writeLine(String.format(headingFormat, getSampleDepthString(w, s), s.getTypeString(), s.getLabel(),
		 		a.getWeight(), a.getCoarse(), a.getMedium(), a.getFine()));
		writer.writeLine("Analysis "+ a.getAnalyNo()+" "+ a.getAnalystAbr());
		writer.writeLine();

		final GridBuilder gb = new GridBuilder();
		gb.addRow(new Object[]{"Cat.", "Species name", "Rw.", "?", "Cv."});
		if (includeSubjectAbundance || countDisplay == DisplayCountDetails.SubCount) gb.append(new Object[]{"Ab."});
		if (countDisplay == DisplayCountDetails.SplitCounts)
			gb.append(new Object[]{"Cse.", "Med.", "Fin.", "Tot."});
		else if (!includeSubjectAbundance) gb.append(new Object[]{"Count."});
		gb.append(new Object[]{"%"});
		gb.addRow();
		// Uses the same derived count as each row, so the row percentages add up to about 100.
		int totalCount = getAnalysisTotalCount(a);
		for (TaxonOcc occ : a.getOccurSorted()) {
			// Pads the name plus a space with underscores to 50 characters to form a leader line.
			// rightPad does not shorten names that are already longer.
			final String taxonName = StringUtils.rightPad(occ.getTaxon().toString(false, false, false)+" ", 50, '_');
			gb.addRow(new Object[]{occ.getTaxon().getCatMnem(), taxonName ,
									occ.getReworked() ? "Y" : "",
									occ.getQuestionable() ? "Y" : "",
									occ.getCaved() ? "Y" : ""});
			if (includeSubjectAbundance || countDisplay ==  DisplayCountDetails.SubCount) gb.append(new Object[]{occ.getSubAbund()});

			int occTotal = getOccurrenceDerivedCount(occ,a);
			if (countDisplay == DisplayCountDetails.SplitCounts)
				gb.append(new Object[]{occ.getCoarse(), occ.getMedium(), occ.getFine(), occTotal});
			else if (!includeSubjectAbundance) gb.append(new Object[]{occTotal});

			// Float division: 3 of 40 gives "7.5". A total of 0 gives NaN or Infinity here rather
			// than an exception.
			String percentage = String.format("%.1f", (float)occTotal/ totalCount * 100);
			gb.append(new Object[]{percentage});
		}
		writer.writeTable(gb.getDataArray());

		// Labels are right-aligned to 51 characters so the figures line up beneath the table. The
		// taxa figure counts every occurrence in the analysis.
		writer.writeLine( StringUtils.leftPad("Taxa: ", 51, ' ')+ String.format("%4d",a.getOccurUnsorted().size()));
		writer.writeLine( StringUtils.leftPad("Total counts: ", 51, ' ')+ String.format("%4d",totalCount));
		if (countDisplay == DisplayCountDetails.SplitCounts)
			writer.writeLine( StringUtils.leftPad("Weighted counts: ", 51, ' ')+ String.format("%7.2f",getAnalysisTotalWeighted(a)));
		writer.writeLine();
	}

	/**
	 * Sums the derived count of each occurrence; each call looks up the abundance scheme again.
	 */
	int getAnalysisTotalCount(Smpdtl a) throws SQLException {
		int totalCount = 0;
		for (TaxonOcc occ : a.getOccurUnsorted()){
			totalCount += getOccurrenceDerivedCount(occ, a);
		}
		return totalCount;
	}

	double getAnalysisTotalWeighted(Smpdtl a) throws SQLException {
		double total = 0;
		for (TaxonOcc occ : a.getOccurUnsorted()){
			total+=getWeightedDerivedCount(occ, a);
		}
		return total;
	}

	int getOccurrenceDerivedCount(TaxonOcc occ, Smpdtl a) {
		// An unknown scheme ID is turned into null, and TaxonOcc.getDerivedCount is left to handle
		// that case.
		AbundanceScheme abundanceScheme = db.getAbundanceSchemeService().findAbundanceScheme(a.getHeader().getAbnSchID()).orElse(null);
		return occ.getDerivedCount(abundanceScheme);
	}

	double getWeightedDerivedCount(TaxonOcc occ, Smpdtl a) {
		AbundanceScheme abundanceScheme = db.getAbundanceSchemeService().findAbundanceScheme(a.getHeader().getAbnSchID()).orElse(null);
		// Same lookup as getOccurrenceDerivedCount, but the analysis's coarse, medium and fine
		// values are also passed, giving a weighted count.
		return occ.getDerivedCount(abundanceScheme, a.getCoarse(), a.getMedium(), a.getFine());
	}

	void writeWellHeader(ITextWriter writer, Well w) throws IOException {
		writer.writeLine("Well Name: " + w.getWellName());
	}

	void writeReportHeader(ITextWriter writer, String currentUser, Date reportDate) throws IOException {
		writer.writeHeader("StrataBugs report");
		writer.writeLine("Produced by : " + currentUser);
		writer.writeLine("Date : " + df.format(reportDate));
		writer.writeLine("Core depth values are not corrected to loggers depth");
	}

	/**
	 * Each discipline gets a new table, and its heading and table are written only if at least one
	 * analysis of that discipline exists, so a discipline with no analyses writes nothing. The
	 * empty-samples table is likewise written only if such samples exist.
	 */
	void writeSampleAnalysisSummary(Well w, ITextWriter writer) throws IOException, SBException, SQLException {
		if (includeEmptySamples) {
			GridBuilder emptySamplesTable = new GridBuilder();
			emptySamplesTable.addRow(new Object[]{"Depth", "Type", "Label"});
			boolean samplesWithoutAnalysisFound = false;
			for (Sample s : w.getSamples()) {
				if (s.getAnalysesCopy().isEmpty()) {
					samplesWithoutAnalysisFound = true;
					emptySamplesTable.addRow(new Object[]{getPaddedSampleDepthString(w, s),
							s.getTypeString(), s.getLabel()});
				}
			}
			if (samplesWithoutAnalysisFound) {
				writer.writeLine("Samples without any analysis");
				writer.writeTable(emptySamplesTable.getDataArray());
				writer.writeLine();
			}
		}

		for (Discipline d : Arrays.asList(Discipline.MACRO, Discipline.MICRO, Discipline.NANNO, Discipline.PALY)) {
			boolean samplesFound = false;
			GridBuilder b = new GridBuilder();
			b.addRow(new Object[]{"Depth", "Type", "Label", "Anlst.", "Pickr.", "Src.", "Date modified", "Modifier", "?Barren"});
			for (Sample s : w.getSamples()){
				for (Smpdtl a : s.getAnalysesCopy()) {
					if (!a.getDiscipline().equals(d)) continue;
					samplesFound = true;
					b.addRow(new Object[]{getPaddedSampleDepthString(w, s),
							s.getTypeString(), s.getLabel(), a.getAnalystAbr(), a.getPicker(),
							a.getSource(), df.format(a.getUpdated()), a.getModifierID(),
							a.getBarren() ? "Y" : "N"
					});
				}
			}
			if (samplesFound) {
				writer.writeLine(d.getNoun()+" Samples");
				writer.writeTable(b.getDataArray());
				writer.writeLine();
			}
		}
	}

	/**
	 * Fixed-width depth for summary tables. Each value takes 7 characters, for example 12.5
	 * becomes "  12.50". A top-only depth gets 10 trailing spaces and a base-only depth 10 leading
	 * spaces, so all three forms are 17 characters plus the unit. A sample with neither depth
	 * gives "".
	 */
	private String getPaddedSampleDepthString(Well w, Sample s) throws SBException {
		String sampleDepth="";
		char prefUnits = w.getPrefUnits(units);
		final String unitAbr = DepthUnits.getUnits(prefUnits).getAbr();
		if (s.hasTopDepth() && s.hasBaseDepth()) {
			double top = s.getTopDepth(prefUnits);
			double base = s.getBaseDepth(prefUnits);
			sampleDepth = String.format("%7.2f - %7.2f%s", top, base, unitAbr);
		} else if (s.hasTopDepth()) {
			double top = s.getTopDepth(prefUnits);
			sampleDepth = String.format("%7.2f%s          ", top, unitAbr);
		} else if (s.hasBaseDepth()) {
			double base = s.getBaseDepth(prefUnits);
			sampleDepth = String.format("          %7.2f%s", base, unitAbr);
		}
		return sampleDepth;
	}

	/**
	 * Unpadded depth for the detail headings. A top-only depth and a base-only depth print the
	 * same way, and a sample with neither gives "".
	 */
	private String getSampleDepthString(Well w, Sample s) throws SBException {
		String sampleDepth="";
		char prefUnits = w.getPrefUnits(units);
		final String unitAbr = DepthUnits.getUnits(prefUnits).getAbr();
		if (s.hasTopDepth() && s.hasBaseDepth()) {
			double top = s.getTopDepth(prefUnits);
			double base = s.getBaseDepth(prefUnits);
			sampleDepth = String.format("%.2f - %.2f%s", top, base, unitAbr);
		} else if (s.hasTopDepth()) {
			double top = s.getTopDepth(prefUnits);
			sampleDepth = String.format("%.2f%s", top, unitAbr);
		} else if (s.hasBaseDepth()) {
			double base = s.getBaseDepth(prefUnits);
			sampleDepth = String.format("%.2f%s", base, unitAbr);
		}
		return sampleDepth;
	}
}
