/*
 * Writes a plain-text report through an ITextWriter: a header naming the user and date, then, for
 * each well, its name, summary tables of samples grouped by discipline, and one species table per
 * analysis with counts and percentages. Disciplines are always visited in the order MACRO, MICRO,
 * NANNO, PALY, so both sections group output the same way. Counts come from each occurrence's
 * derived count under the analysis's abundance scheme, which is looked up through the database's
 * abundance scheme service. The units and includeEmptySamples settings are read during writing, so
 * they must be set before writeReport is called.
 */
package rensaza.io;

import com.stratadata.model3.Discipline;
import com.stratadata.model3.well.analysis.hdr.AbundanceScheme;
import com.stratadata.util.depth.DepthUnits;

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

import util.ITextWriter;
import util.SBException;
import util.gridwriter.GridBuilder;

public class OrganiserReportWriter {

	private static Logger log = Logger.getLogger(OrganiserReportWriter.class.getName());

	private DateFormat df = new SimpleDateFormat("dd-MMM-yyyy");

	/**
	 * Passed to Well.getPrefUnits whenever a depth string is built, so changing it changes every
	 * depth shown in later reports.
	 */
	private char units = 'M';

	private final SBdb db;
	/**
	 * When true, the summary section starts with a table of samples that have no analyses at all.
	 */
	private boolean includeEmptySamples = false;

	public OrganiserReportWriter(SBdb db) {
		this.db = db;
	}

	private enum DisplayCountDetails {
		SplitCounts, SingleCount, SubCount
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
	 * Produce a report
	 * 
	 * @param writer
	 *            where to send the output
	 * @param wells
	 *            list of wells to generate report for
	 * @param currentUser
	 *            name of currently logged in user
	 * @param reportDate
	 *            date of the report (shown in header)
	 * @throws IOException
	 * @throws SBException
	 * @throws SQLException
	 */
	public void writeReport(ITextWriter writer, List<Well> wells, String currentUser, Date reportDate)
			throws IOException, SBException, SQLException {
		// Each well gets the same four blocks, separated by horizontal rules, in the order name,
		// summary tables, then analysis details.
		writeReportHeader(writer, currentUser, reportDate);
		writer.writeHR();
		for (Well w : wells) {
			writeWellHeader(writer, w);
			writer.writeHR();
			writeSampleAnalysisSummary(w, writer); // samples tables
			writer.writeHR();
			writeSampleAnalysisDetails(w, writer); // samples coming with species data
			writer.writeHR();
		}
	}

	void writeSampleAnalysisDetails(Well w, ITextWriter writer) throws SQLException, SBException, IOException {

		// The outer loop over disciplines means all analyses of one discipline are written, in
		// sample order, before any of the next discipline.
		for (Discipline d : Arrays.asList(Discipline.MACRO, Discipline.MICRO, Discipline.NANNO, Discipline.PALY)) {
			for (Sample s : w.getSamples()) {
				for (Smpdtl a : s.getAnalysesCopy()) {
					if (a.getDiscipline() != d)
						continue;

					// An analysis with no weight, no size fractions and no split counts gets the
					// single-count layout; anything else gets the coarse/medium/fine layout.
					if (isSimpleAnalysis(a)) {
						writeAnalysisDetails(writer, w, s, a, DisplayCountDetails.SingleCount, hasSemiQuantData(a));
					} else {
						writeAnalysisDetails(writer, w, s, a, DisplayCountDetails.SplitCounts, hasSemiQuantData(a));
					}
				}
			}
		}
	}

	/**
	 * A header abundance scheme ID of 0 means no scheme is set, so the analysis's own check is
	 * skipped and the result is false.
	 */
	private boolean hasSemiQuantData(Smpdtl a) {
		// no abundance scheme defined... so it can't have semiquant data
		if (a.getHeader().getAbnSchID() == 0)
			return false;

		return a.hasSemiQuantData();
	}

	private boolean isSimpleAnalysis(Smpdtl a) {
		// simple analysis: no weight or sizes, and doesn't have split counts
		if (a.getWeight() != 0 || a.getCoarse() != 0 || a.getMedium() != 0 || a.getFine() != 0)
			return false;

		return !a.hasSplitCountData();
	}

	private void writeAnalysisDetails(ITextWriter writer, Well w, Sample s, Smpdtl a,
			DisplayCountDetails countDisplay, boolean includeSubjectAbundance)
			throws SBException, SQLException, IOException {

		// With a single count, String.format ignores the four extra weight and size arguments, so
		// one call serves both heading formats.
		String headingFormat = "Sample: %1$s %2$s %3$s";

		if (countDisplay == DisplayCountDetails.SplitCounts)
			headingFormat = "Sample: %1$s %2$s %3$s Weight:%4$5.2f Coarse:%5$5.2f Medium:%6$5.2f Fine:%7$5.2f";

		writer.writeLine(String.format(headingFormat, getSampleDepthString(w, s), s.getTypeString(), s.getLabel(),
				a.getWeight(), a.getCoarse(), a.getMedium(), a.getFine()));

		writer.writeLine("Analysis " + a.getAnalyNo() + " " + a.getAnalystAbr());
		writer.writeLine();
		GridBuilder gb = new GridBuilder();
		gb.addRow("Cat.", "Species name", "Rw.", "?", "Cv.");

		// The Ab., split-count and Count. columns here are chosen by the same conditions as the
		// cells in each species row, which keeps header and data columns aligned.
		if (includeSubjectAbundance || countDisplay == DisplayCountDetails.SubCount)
			gb.append("Ab.");

		if (countDisplay == DisplayCountDetails.SplitCounts)
			gb.append("Cse.", "Med.", "Fin.", "Tot.");
		else if (!includeSubjectAbundance)
			gb.append("Count.");

		gb.append("%");
		gb.addRow();

		// Computed before the rows because every row's percentage divides by this total.
		int totalCount = getAnalysisTotalCount(a);

		// species rows
		for (TaxonOcc occ : a.getOccurSorted()) {
			// Taxon names are padded with underscores to 50 characters so the names line up as a
			// fixed-width column.
			String taxonName = StringUtils.rightPad(occ.getTaxon().toString(false, false, false) + " ", 50, '_');

			gb.addRow(occ.getTaxon().getCatMnem(), taxonName, (occ.getReworked() ? "Y" : ""),
					(occ.getQuestionable() ? "Y" : ""), (occ.getCaved() ? "Y" : ""));

			if (includeSubjectAbundance || countDisplay == DisplayCountDetails.SubCount)
				gb.append(occ.getSubAbund());

			int occTotal = getOccurrenceDerivedCount(occ, a);

			if (countDisplay == DisplayCountDetails.SplitCounts)
				gb.append(occ.getCoarse(), occ.getMedium(), occ.getFine(), occTotal);
			else if (!includeSubjectAbundance)
				gb.append(occTotal);

			// The float cast prevents integer division; for example, an occurrence count of 3 out
			// of a total of 40 gives 3 / 40.0 * 100 = 7.5, printed as "7.5".
			String percentage = String.format("%.1f", occTotal / (float) totalCount * 100);
			gb.append(percentage);
		}

		writer.writeTable(gb.getDataArray());

		// Left-padding each label to 51 characters right-aligns the footer labels so the numbers
		// sit in one column.
		writer.writeLine(StringUtils.leftPad("Taxa: ", 51, ' ')
				+ String.format("%4d", a.getOccurUnsorted().size()));
		writer.writeLine(StringUtils.leftPad("Total counts: ", 51, ' ') + String.format("%4d", totalCount));

		// The weighted total only appears in the split-count layout, the only layout that shows
		// the size fractions it uses.
		if (countDisplay == DisplayCountDetails.SplitCounts) {
			writer.writeLine(StringUtils.leftPad("Weighted counts: ", 51, ' ')
					+ String.format("%7.2f", getAnalysisTotalWeighted(a)));
		}

		writer.writeLine();
	}

	/**
	 * Sums derived counts over the unsorted occurrences, so it performs one abundance scheme
	 * lookup per occurrence.
	 */
	int getAnalysisTotalCount(Smpdtl a) throws SQLException {
		int totalCount = 0;
		for (TaxonOcc occ : a.getOccurUnsorted()) {
			totalCount += getOccurrenceDerivedCount(occ, a);
		}
		return totalCount;
	}

	double getAnalysisTotalWeighted(Smpdtl a) throws SQLException {
		double total = 0;
		for (TaxonOcc occ : a.getOccurUnsorted()) {
			total += getWeightedDerivedCount(occ, a);
		}
		return total;
	}

	/**
	 * If the scheme ID is not found, the Optional is empty and null is passed to getDerivedCount.
	 */
	int getOccurrenceDerivedCount(TaxonOcc occ, Smpdtl a) {
		AbundanceScheme abundanceScheme = this.db.getAbundanceSchemeService()
				.findAbundanceScheme(a.getHeader().getAbnSchID()).orElse(null);
		int occTotal = occ.getDerivedCount(abundanceScheme);
		return occTotal;
	}

	/**
	 * Uses the same scheme lookup as the plain count, but also passes the analysis's coarse,
	 * medium and fine values to weight the result.
	 */
	double getWeightedDerivedCount(TaxonOcc occ, Smpdtl a) {
		AbundanceScheme abundanceScheme = this.db.getAbundanceSchemeService()
				.findAbundanceScheme(a.getHeader().getAbnSchID()).orElse(null);

		return occ.getDerivedCount(abundanceScheme, a.getCoarse(), a.getMedium(), a.getFine());
	}

	void writeWellHeader(ITextWriter writer, Well w) throws IOException {
		writer.writeLine("Well Name: " + w.getWellName());
	}

	void writeReportHeader(ITextWriter writer, String currentUser, Date reportDate) throws IOException {
		writer.writeHeader("StrataBugs report");
		writer.writeLine("Produced by : " + currentUser);
		// df uses day, abbreviated month name and four-digit year, separated by hyphens.
		writer.writeLine("Date : " + df.format(reportDate));
		writer.writeLine("Core depth values are not corrected to loggers depth");
	}

	void writeSampleAnalysisSummary(Well w, ITextWriter writer) throws IOException, SBException, SQLException {
		if (includeEmptySamples) {
			GridBuilder emptySamplesTable = new GridBuilder();
			emptySamplesTable.addRow("Depth", "Type", "Label");
			boolean samplesWithoutAnalysisFound = false;
			for (Sample s : w.getSamples()) {
				if (s.getAnalysesCopy().isEmpty()) {
					samplesWithoutAnalysisFound = true;
					emptySamplesTable.addRow(getPaddedSampleDepthString(w, s), s.getTypeString(), s.getLabel());
				}
			}

			// The heading and table are written only if at least one sample has an empty analysis
			// list, so a well whose samples all have analyses adds nothing here.
			if (samplesWithoutAnalysisFound) {
				writer.writeLine("Samples without any analysis");

				writer.writeTable(emptySamplesTable.getDataArray());

				writer.writeLine();
			}
		}

		// A new grid is built for each discipline and written only if some analysis matched. A
		// sample with several analyses of that discipline gives one row per analysis.
		for (Discipline d : Arrays.asList(Discipline.MACRO, Discipline.MICRO, Discipline.NANNO, Discipline.PALY)) {
			boolean samplesFound = false;
			GridBuilder b = new GridBuilder();
			b.addRow("Depth", "Type", "Label", "Anlst.", "Pickr.", "Src.", "Date modified", "Modifier", "?Barren");

			for (Sample s : w.getSamples()) {
				for (Smpdtl a : s.getAnalysesCopy()) {
					if (!a.getDiscipline().equals(d))
						continue;
					samplesFound = true;
					b.addRow(getPaddedSampleDepthString(w, s), s.getTypeString(), s.getLabel(), a.getAnalystAbr(),
							a.getPicker(), a.getSource(), df.format(a.getUpdated()), a.getModifierID(),
							(a.getBarren() ? "Y" : "N"));
				}
			}

			if (samplesFound) {
				writer.writeLine(d.getNoun() + " Samples");

				writer.writeTable(b.getDataArray());

				writer.writeLine();
			}
		}
	}

	/**
	 * Fixed-width %7.2f fields keep the Depth column aligned in table cells. For example, a top of
	 * 12.5 becomes "  12.50". A top-only depth is followed by trailing blanks and a base-only
	 * depth is preceded by leading blanks. A sample with neither depth gives an empty string.
	 */
	private String getPaddedSampleDepthString(Well w, Sample s) throws SBException {
		String sampleDepth = "";
		char prefUnits = w.getPrefUnits(units);
		String unitAbr = DepthUnits.getUnits(prefUnits).getAbr();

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
	 * The unpadded form used in analysis headings, where alignment does not matter. A top-only or
	 * base-only sample shows just that one value, so the two cases look the same.
	 */
	private String getSampleDepthString(Well w, Sample s) throws SBException {
		String sampleDepth = "";
		char prefUnits = w.getPrefUnits(units);
		String unitAbr = DepthUnits.getUnits(prefUnits).getAbr();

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
