package rensaza.io.analysis;

import com.stratadata.model3.well.analysis.hdr.AbundanceScheme;

import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model3.TaxonOcc;

import org.apache.commons.lang3.StringUtils;

import util.SBException;
import util.gridwriter.CellDataFormat;
import util.gridwriter.CellFormat;
import util.gridwriter.GridCell;
import util.gridwriter.IGridBuilder;

/**
 * Writes occurrence data into an IGridBuilder in one of three layouts. The include flags and
 * outputData must be set before a build call, because every build method reads them to choose both
 * the header cells and the data cells.
 */
public class GridBuilderAnalysis {
	
	private boolean showQualifiers = false;
	private boolean includeSampleType = false;
	private boolean includeSampleLabel = false;
	private boolean includeAnalyst = false;
	private boolean includeSampleSatatus = false;
	private boolean includeDepthRange = false;
	private boolean includeTaxaSpeciesCodes = false;
	private boolean includeTotalsWithPercentage = false;
	private boolean includeGroupInfo = false;
	private boolean includeCategory = true;
	private boolean includeZeroValuesInOutput = false;
	private boolean rotateHeaderText = false;
	private boolean addQualifiersAsComments = false;
	private NumberFormat numberFormat = NumberFormat.getInstance();
	
	public enum OutputData {
		AbsoluteAbundance,
		Percentage, 
		SemiQuantative,
		Richness,
		PercentReworking
	}
	
	private OutputData outputData = OutputData.AbsoluteAbundance;
	private static final char PRESENT_WITH_NO_ABN_SCHEME = '+';
	
	// formats to control display of columns
	private final static CellFormat PERCENT_FORMAT = new CellFormat().setDataFormat(CellDataFormat.Percent3DP);
	private final static CellFormat DEPTH_FORMAT = new CellFormat().setDataFormat(CellDataFormat.Fixed2DP);
	private final static CellFormat ROTATED_COLUMNS_HEADER_FORMAT = new CellFormat().setTextRotation((short)90);
	private final static CellFormat COLUMNS_HEADER_FORMAT = new CellFormat().setTextRotation((short)0);
	
	/**
	 * Build a grid with the taxa list in the columns and analysis data going down the rows
	 * 
	 * @param gb			Class to control building of the grid
	 * @param data			Contains all occurrence data for a collection of analysis samples
	 * @throws SQLException 
	 * @throws SBException 
	 */
	public void buildGridWithTaxaColumns(IGridBuilder gb, OccurrenceCollection data) throws SQLException, SBException {
		
		List<String> analysisLabels = buildAnalysisLabels();
		gb.appendFormatted(getHeaderFormat(), analysisLabels.toArray());
		
		// taxa titles
		for (TaxonOccurrenceCategory taxonCat : data.getTaxonCategories()) {
			gb.appendFormatted(getHeaderFormat(), taxonCat.getTitle());
		}
		gb.addRow();

		if (includeCategory) {
			// Blank cells span the analysis label columns so each taxon value sits above that
			// taxon's data column.
			gb.appendEmpty(analysisLabels.size());
			
			for (TaxonOccurrenceCategory taxonCat : data.getTaxonCategories()) {
				gb.append(taxonCat.getCategory());
			}
			gb.addRow();
		}
		
		// taxa codes
		if (includeTaxaSpeciesCodes) {
			gb.appendEmpty(analysisLabels.size());
			
			for (TaxonOccurrenceCategory taxonCat : data.getTaxonCategories()) {
				gb.append(taxonCat.getCode());
			}
			gb.addRow();
		}
		
		if (includeGroupInfo) {
			// taxa set names
			gb.appendEmpty(analysisLabels.size());
			
			for (TaxonOccurrenceCategory taxonCat : data.getTaxonCategories()) {
				gb.append(taxonCat.getSetName());
			}
			gb.addRow();
			
			// taxa group names
			gb.appendEmpty(analysisLabels.size());
			
			for (TaxonOccurrenceCategory taxonCat : data.getTaxonCategories()) {
				gb.append(taxonCat.getGroupName());
			}
			gb.addRow();
		}

		Map<AnalysisOccurrenceCategory, Integer> totalCount = buildTotalHashMap(data);
		
		// occurrences
		for (AnalysisOccurrenceCategory analysisCat : data.getAnalysisCategories()) {
			
			// The order of these checks must match the order in buildAnalysisLabels (TOP, BASE,
			// DEPTH, TYPE, ANALYST, LABEL, STATUS, TOTAL). Otherwise a value would land under the
			// wrong header written above.
			if (analysisLabels.contains(AnalysisOccurrenceCategory.HEADERS.TOP)) {
				gb.appendFormatted(DEPTH_FORMAT, analysisCat.getTopDepth());
			}
			if (analysisLabels.contains(AnalysisOccurrenceCategory.HEADERS.BASE)) {
				gb.appendFormatted(DEPTH_FORMAT, analysisCat.getBaseDepth());
			}
			if (analysisLabels.contains(AnalysisOccurrenceCategory.HEADERS.DEPTH)) {
				gb.appendFormatted(DEPTH_FORMAT, analysisCat.getDepth());
			}
			if (analysisLabels.contains(AnalysisOccurrenceCategory.HEADERS.TYPE)) {
				gb.append(analysisCat.getType());
			}
			if (analysisLabels.contains(AnalysisOccurrenceCategory.HEADERS.ANALYST)) {
				gb.append(analysisCat.getAnalyst());
			}
			if (analysisLabels.contains(AnalysisOccurrenceCategory.HEADERS.LABEL)) {
				gb.append(analysisCat.getLabel());
			}
			if (analysisLabels.contains(AnalysisOccurrenceCategory.HEADERS.STATUS)) {
				gb.append(analysisCat.getStatus());
			}
			if (analysisLabels.contains(AnalysisOccurrenceCategory.HEADERS.TOTAL)) {
				gb.append(totalCount.get(analysisCat));
			}

			// The scheme belongs to the analysis, so it is fetched once per row and used for every
			// taxon in it.
			AbundanceScheme abnScheme = analysisCat.getAbundanceScheme();
			for (TaxonOccurrenceCategory taxonCat : data.getTaxonCategories()) {
			
				List<TaxonOcc> occs = data.getOccurrences(analysisCat, taxonCat);
								
				// build out the result and append as required
				Object result = buildOccurrenceResult(occs, abnScheme, totalCount, analysisCat);
				
				// A null result is still appended here, which keeps one cell per taxon so the
				// columns stay aligned.
				appendResultToGrid(occs, gb, result);
			}
			gb.addRow();
		}
	}

	/**
	 * Build a grid with the analysis samples in the columns and the taxa list going down the rows
	 * 
	 * @param gb			Class to control building of the grid
	 * @param data			Contains all occurrence data for a collection of analysis samples
	 * @throws SQLException 
	 * @throws SBException 
	 */
	public void buildGridWithAnalysisColumns(IGridBuilder gb, OccurrenceCollection data) throws SQLException, SBException {
		List<String> analysisLabels = buildAnalysisLabels();

		// add analyses headers - label and stats in that order, followed by data
		int numToSkip = 1;    // 'Samples' in proceeding column
		boolean titleAdded = false;
		
		// The call order sets the header row order. The flag passed along makes sure "Samples" is
		// written only once, in the first row that is actually emitted.
		titleAdded = addAnalysisHeaderRow(AnalysisOccurrenceCategory.HEADERS.TOP, gb, analysisLabels, data, titleAdded, numToSkip, true);
		titleAdded = addAnalysisHeaderRow(AnalysisOccurrenceCategory.HEADERS.BASE, gb, analysisLabels, data, titleAdded, numToSkip, true);
		titleAdded = addAnalysisHeaderRow(AnalysisOccurrenceCategory.HEADERS.DEPTH, gb, analysisLabels, data, titleAdded, numToSkip, true);
		titleAdded = addAnalysisHeaderRow(AnalysisOccurrenceCategory.HEADERS.ANALYST, gb, analysisLabels, data, titleAdded, numToSkip, false);
		titleAdded = addAnalysisHeaderRow(AnalysisOccurrenceCategory.HEADERS.TYPE, gb, analysisLabels, data, titleAdded, numToSkip, false);
		titleAdded = addAnalysisHeaderRow(AnalysisOccurrenceCategory.HEADERS.LABEL, gb, analysisLabels, data, titleAdded, numToSkip, false);
		titleAdded = addAnalysisHeaderRow(AnalysisOccurrenceCategory.HEADERS.STATUS, gb, analysisLabels, data, titleAdded, numToSkip, false);

		// add total count
		Map<AnalysisOccurrenceCategory, Integer> totalCount = buildTotalHashMap(data);
		
		if (analysisLabels.contains(AnalysisOccurrenceCategory.HEADERS.TOTAL)) {
			addAnalysisHeadersTotalsRow(gb, data, totalCount, titleAdded, numToSkip);
		}

		// add occurrences	
		for (TaxonOccurrenceCategory taxonCat : data.getTaxonCategories()) {
			
			// taxon title and category in the first columns
	        gb.append(taxonCat.getTitle());
	        
	        if (includeCategory) {
	        	gb.append(taxonCat.getCategory());
	        } else {
	        	// An empty cell keeps the second column in place when categories are off, so data
	        	// still starts in the third column.
	        	gb.append();
	        }

	        // next add all the occurrences
			for (AnalysisOccurrenceCategory analysisCat : data.getAnalysisCategories()) {
			
				List<TaxonOcc> occurrences = data.getOccurrences(analysisCat, taxonCat);

				// build out the result and append as required
				Object result = buildOccurrenceResult(occurrences, analysisCat.getAbundanceScheme(), totalCount, analysisCat);
				
				appendResultToGrid(occurrences, gb, result);
			}
			gb.addRow();
		}
	}
	
	/**
	 * Build a grid with multiple rows per analysis for each occurrence. Similar to a flat file
	 * 
	 * @param gb			Class to control building of the grid
	 * @param data			Contains all occurrence data for a collection of analysis samples
	 * @throws SQLException 
	 * @throws SBException 
	 */
	public void buildGridWithIndividualRows(IGridBuilder gb, OccurrenceCollection data) throws SQLException, SBException {
		List<String> analysisLabels = buildAnalysisLabels();

		Map<AnalysisOccurrenceCategory, Integer> totalCount = buildTotalHashMap(data);
		
		// headers
		gb.appendFormatted(getHeaderFormat(), analysisLabels.toArray());
		gb.addRow();
		
		// occurrences		
		for (AnalysisOccurrenceCategory analysisCat : data.getAnalysisCategories()) {
			for (TaxonOccurrenceCategory taxonCat : data.getTaxonCategories()) {
				
				List<TaxonOcc> occurrences = data.getOccurrences(analysisCat, taxonCat);
				
				// The occurrences should not be empty but just in case
				// In this case, then don't include any results
				Object result = buildOccurrenceResult(occurrences, analysisCat.getAbundanceScheme(), totalCount, analysisCat);
				// In this flat layout an empty result drops the whole row instead of leaving a
				// blank cell.
				if (result == null) {
					continue;
				}
				
				if (analysisLabels.contains(AnalysisOccurrenceCategory.HEADERS.TOP)) {
					gb.appendFormatted(DEPTH_FORMAT, analysisCat.getTopDepth());
				}
				
				if (analysisLabels.contains(AnalysisOccurrenceCategory.HEADERS.BASE)) {
					gb.appendFormatted(DEPTH_FORMAT, analysisCat.getBaseDepth());
				}
				if (analysisLabels.contains(AnalysisOccurrenceCategory.HEADERS.DEPTH)) {
					gb.appendFormatted(DEPTH_FORMAT, analysisCat.getDepth());
				}
				if (analysisLabels.contains(AnalysisOccurrenceCategory.HEADERS.TYPE)) {
					gb.append(analysisCat.getType());
				}
				if (analysisLabels.contains(AnalysisOccurrenceCategory.HEADERS.ANALYST)) {
					gb.append(analysisCat.getAnalyst());
				}
				if (analysisLabels.contains(AnalysisOccurrenceCategory.HEADERS.LABEL)) {
					gb.append(analysisCat.getLabel());
				}
				if (analysisLabels.contains(AnalysisOccurrenceCategory.HEADERS.STATUS)) {
					gb.append(analysisCat.getStatus());
				}
				if (analysisLabels.contains(AnalysisOccurrenceCategory.HEADERS.TOTAL)) {
					gb.append(totalCount.get(analysisCat));
				}
				
				// The taxon columns follow the analysis columns, and the result comes last in the
				// row.
				gb.append(taxonCat.getTitle());
				
				if (includeCategory) {
					gb.append(taxonCat.getCategory());
				}
				
				// taxa codes
				if (includeTaxaSpeciesCodes) {
					gb.append(taxonCat.getCode());
				}
				
				if (includeGroupInfo) {
					gb.append(taxonCat.getSetName());
					gb.append(taxonCat.getGroupName());
				}
				
				// result last so it can be accompanied with qualifiers if required
				appendResultToGrid(occurrences, gb, result);
				
				gb.addRow();
			}
		}
	}
	
	/**
	 * Writes one header row only when headerName is among the chosen labels. It returns whether
	 * "Samples" has now been written, so later rows are indented instead.
	 */
	private boolean addAnalysisHeaderRow(String headerName, IGridBuilder gb, List<String> analysisLabels, OccurrenceCollection data, boolean titleAdded, int numToSkip, boolean isDepthValue) {
		
		boolean addedTitle = titleAdded;
		
		// build headers
		if (analysisLabels.contains(headerName)) {
			if (!addedTitle) {
				gb.append("Samples");
				gb.appendEmpty(numToSkip - 1);
				addedTitle = true;
			} else {
				gb.appendEmpty(numToSkip);
			}
			gb.append(headerName);

			for (AnalysisOccurrenceCategory analysisCat : data.getAnalysisCategories()) {
				if (isDepthValue) {
					gb.appendFormatted(DEPTH_FORMAT, analysisCat.getValueForHeader(headerName));
				} else {
					gb.append(analysisCat.getValueForHeader(headerName));
				}
			}
			gb.addRow();
		}
		
		return addedTitle;
	}
	
	/**
	 * The totals row is laid out like the other header rows. An analysis with no entry in totalMap
	 * gets an empty cell.
	 */
	private void addAnalysisHeadersTotalsRow(IGridBuilder gb, OccurrenceCollection data, Map<AnalysisOccurrenceCategory, Integer> totalMap, boolean titleAdded, int numToSkip) {
		if (!titleAdded) {
			gb.append("Samples");
			gb.appendEmpty(numToSkip - 1);
		} else {
			gb.appendEmpty(numToSkip);
		}
		
		gb.append(AnalysisOccurrenceCategory.HEADERS.TOTAL);
		for (AnalysisOccurrenceCategory analysisCat : data.getAnalysisCategories()) {
			if (totalMap.containsKey(analysisCat)) {
				gb.append(totalMap.get(analysisCat));
			} else {
				gb.append();
			}
		}
		gb.addRow();
	}
	
	
	/**
	 * Returns null for a null or empty list, and also when the chosen output has nothing to show.
	 * Otherwise it returns an Integer, a Double fraction or a String marker, depending on
	 * outputData.
	 */
	private Object buildOccurrenceResult(List<TaxonOcc> occs, AbundanceScheme abnScheme, Map<AnalysisOccurrenceCategory, Integer> totalCount, AnalysisOccurrenceCategory analysisCat) {
		if (occs == null || occs.isEmpty()) {
			return null;
		}
		
		// build out the result and append as required
		Object result = null;
		
		// Absolute Abundances
		// ----------------------------------------------------------------------------
		if (outputData == OutputData.AbsoluteAbundance) {
			
			int occurrenceTotal = calcTotalDerivedCount(occs, abnScheme);
			// A taxon with occurrences but a summed count of 0 shows "+" (present, not counted)
			// unless zero values are requested.
			if (occurrenceTotal > 0 || includeZeroValuesInOutput) {
				result = occurrenceTotal;
			} else {
				result = "+";	// no abundance. Something is present but count is 0
			}	

		} else if (outputData == OutputData.Percentage) {
			
			int occurrenceTotal = calcTotalDerivedCount(occs, abnScheme);				
			if (occurrenceTotal > 0) {

				// buildTotalHashMap stores an entry for every analysis category of the same
				// collection, so this lookup has a value to unbox.
				int analysisTotal = totalCount.get(analysisCat);
				if (analysisTotal == 0) {
					// an error if the occurrence count was positive
					result = "Error";
				} else { 
					// This is a fraction, not a value multiplied by 100. For example, 5 of 20
					// gives 0.25, and PERCENT_FORMAT displays it as a percentage.
					result = occurrenceTotal / (double)analysisTotal;
				}	
			
			} else if (includeZeroValuesInOutput) {
				int analysisTotal = totalCount.get(analysisCat);
				// A zero is only written when the analysis has a positive total. A zero-total
				// analysis stays blank.
				if (analysisTotal > 0) {
					result = 0d;
				}
			}	
		
		// Semi-Quantative 
		// -----------------------------------------------------------------------------
		} else if (outputData == OutputData.SemiQuantative) {
		
			int occurrenceTotal = calcTotalDerivedCount(occs, abnScheme);
			if (occurrenceTotal > 0) {
				if (abnScheme == null) {
					result = String.valueOf(PRESENT_WITH_NO_ABN_SCHEME);
				} else {
					// The scheme turns the summed count into its subjective abundance value.
					result = abnScheme.getSubjAbundByCount(occurrenceTotal);
				}
			} else {
				result = "+";
			}
			
		// Taxonomic Richness
		// -------------------------------------------------------------------------------
		} else if (outputData == OutputData.Richness) {
			
			// Richness here is the number of occurrences in the list, not a summed count.
			int richnessTotal = calcTotalRichness(occs);
			if (richnessTotal > 0 || includeZeroValuesInOutput) {
				result = richnessTotal;
			}
			
		// Percent Reworked
		// ------------------------------------------------------------------------------
		} else if (outputData == OutputData.PercentReworking) {
			
			// total reworked
			int reworkCount = calcTotalReworkCount(occs, abnScheme);
			if (reworkCount > 0) {
				
				// total overall
				int totalGroupCount = calcTotalDerivedCount(occs, abnScheme);
				if (totalGroupCount == 0) {
					result = "Error";
				} else {
					// Reworked count divided by all derived counts for the same taxon and
					// analysis. For example, 3 reworked out of 12 gives 0.25.
					result = reworkCount / (double)totalGroupCount;
				}
			} else if (reworkCount == 0 && includeZeroValuesInOutput) {
				int totalGroupCount = calcTotalDerivedCount(occs, abnScheme);
				if (totalGroupCount > 0) {
					result = 0d;
				}
			}
		}

		return result;
	}

	private void appendResultToGrid(List<TaxonOcc> occs, IGridBuilder gb, Object result) {
		// append qualifiers to the value if present and required
		List<String> qualifierList = buildQualifierList(occs);
    
		if (showQualifiers && !qualifierList.isEmpty()) {
			
			if (addQualifiersAsComments) {
				// As a comment, the cell keeps the raw result value, and the qualifiers, joined by
				// spaces, go into the comment.
				gb.append(new GridCell(result, null, StringUtils.join(qualifierList, " ")));
				
			} else {
				// On this text path PERCENT_FORMAT is not applied, so fractions are formatted by
				// numberFormat instead.
				if (result instanceof Float || result instanceof Double) {
					result = numberFormat.format(result);
				}
				
				// Qualifiers are placed before a "+" marker and after a value. For example,
				// ["Rw?"] with "+" gives "Rw?+", and with 12 it gives "12 Rw?".
				if (result == null) {
					gb.append(StringUtils.join(qualifierList, " "));
				} else if (result.toString().startsWith("+")) {
					gb.append(StringUtils.join(qualifierList, "") + result);
				} else {
					gb.append(result + " " + StringUtils.join(qualifierList, " "));
				}
			} 
		
		} else {
			// Only the two ratio outputs get the percent cell format. All other results are
			// appended as they are.
			if (outputData == OutputData.Percentage || outputData == OutputData.PercentReworking) {
				gb.appendFormatted(PERCENT_FORMAT, result);
			} else {
				gb.append(result);
			}			
		}
	}
	

	/**
	 * For a given occurrence list pull out all qualifiers and build a list
	 */
	private List<String> buildQualifierList(List<TaxonOcc> occs) {
		// An occurrence adds at most one string, and only when it has at least one qualifier, so
		// an empty list means no qualifiers.
		List<String> qualifierList = new ArrayList<String>();
		for(TaxonOcc o : occs) {
			addQualifiers(o, qualifierList);
		}
		
		return qualifierList;
	}
	
	private int calcTotalDerivedCount(List<TaxonOcc> occurrences, AbundanceScheme abn) {
		// sum the derived counts of all occurrences
		int occurrenceTotal = 0;
		for (TaxonOcc o : occurrences) {
			// Each occurrence's count is derived through the analysis abundance scheme, which may
			// be null.
			occurrenceTotal += o.getDerivedCount(abn);
		}	
		
		return occurrenceTotal;
	}
	
	private int calcTotalReworkCount(List<TaxonOcc> occurrences, AbundanceScheme abn) {
		int reworkedTotal = 0;
		for (TaxonOcc o : occurrences) {
			// Only reworked occurrences count toward the rework total, while calcTotalDerivedCount
			// sums all of them.
			if (o.getReworked()) {
				reworkedTotal += o.getDerivedCount(abn);
			}
		}	
		return reworkedTotal;
	}

	private int calcTotalRichness(List<TaxonOcc> occurrences) {
		return occurrences.size();
	}

	/**
	 * Create a HashMap to use as lookup for an analysis total count. The key is the analysis category used
	 * since the category contains the depth values, sample type, analyst etc.
	 * 
	 * Build out the total count for any analysis 
	 */
	private Map<AnalysisOccurrenceCategory, Integer> buildTotalHashMap(OccurrenceCollection data) {
		
		Map<AnalysisOccurrenceCategory, Integer> totalCount = new HashMap<AnalysisOccurrenceCategory, Integer>();
		for (AnalysisOccurrenceCategory analysisCat : data.getAnalysisCategories()) {
			totalCount.put(analysisCat, 0);
			
			// calculate the total count needed for percentages
			List<TaxonOcc> occurrences = data.getAnalysisTotalOccurrences(analysisCat);	
			// The total covers all occurrences of the analysis across every taxon, which makes it
			// the percentage denominator.
			int count = calcTotalDerivedCount(occurrences, analysisCat.getAbundanceScheme());
			totalCount.put(analysisCat, count);
		}
		
		return totalCount;
	}
	

	private void addQualifiers(TaxonOcc o, List<String> qualifiers) {
		StringBuilder sb = new StringBuilder();
    
		if (o.getReworked())
			sb.append("Rw");
		
		if (o.getCaved()) 
			sb.append("Cv");

		// Any identification type other than 'P' is marked with "?". For example, a reworked,
		// caved occurrence of another type gives "RwCv?".
		if (o.getIdentType() != 'P')
			sb.append("?");

		if (sb.length() > 0)
			qualifiers.add(sb.toString());
	}


	/**
	 * Header labels to the user depend on the options available. They will be included
	 * or excluded depending on what the user chose
	 */
	private List<String> buildAnalysisLabels() {
		// note that the order in which the information is processed in determined by the positioning of these elements
		List<String> labels = new ArrayList<String>();
		// A depth range replaces the single depth value, so the labels hold either TOP and BASE or
		// DEPTH, never all three.
		if (includeDepthRange) {
			// Add both TOP and BASE and not the single depth value
			labels.add(AnalysisOccurrenceCategory.HEADERS.TOP);
			labels.add(AnalysisOccurrenceCategory.HEADERS.BASE);
			
		} else {
			labels.add(AnalysisOccurrenceCategory.HEADERS.DEPTH);
		}
		
		if (includeSampleType) {
			labels.add(AnalysisOccurrenceCategory.HEADERS.TYPE);
		}
		
		if (includeAnalyst) {
			labels.add(AnalysisOccurrenceCategory.HEADERS.ANALYST);
		}
		
		if (includeSampleLabel) {
			labels.add(AnalysisOccurrenceCategory.HEADERS.LABEL);
		}
		if (includeSampleSatatus) {
			labels.add(AnalysisOccurrenceCategory.HEADERS.STATUS);
		}
		
		// The total column appears only for percentage output, even if the totals flag is set.
		if (includeTotalsWithPercentage && outputData == OutputData.Percentage) {
			labels.add(AnalysisOccurrenceCategory.HEADERS.TOTAL);
		}
		
		return labels;
	}

	private CellFormat getHeaderFormat() {
		if (rotateHeaderText) {
			return ROTATED_COLUMNS_HEADER_FORMAT;
		} 
		
		return COLUMNS_HEADER_FORMAT;
	}
		

	// setters
	// ------------------------------------------------------------------

	public void setShowQualifiers(boolean showQualifiers) {
		this.showQualifiers = showQualifiers;
	}

	public void setIncludeSampleType(boolean includeSampleType) {
		this.includeSampleType = includeSampleType;
	}

	public void setIncludeSampleLabel(boolean includeSampleLabel) {
		this.includeSampleLabel = includeSampleLabel;
	}

	public void setIncludeAnalyst(boolean includeAnalyst) {
		this.includeAnalyst = includeAnalyst;
	}

	public void setIncludeSampleSatatus(boolean includeSampleSatatus) {
		this.includeSampleSatatus = includeSampleSatatus;
	}

	public void setIncludeDepthRange(boolean includeDepthRange) {
		this.includeDepthRange = includeDepthRange;
	}

	public void setIncludeTaxaSpeciesCodes(boolean value) {
		this.includeTaxaSpeciesCodes = value;
	}

	public void setIncludeTotalsWithPercentage(boolean value) {
		this.includeTotalsWithPercentage = value;
	}
	
	public void setOutputData(OutputData value) {
		this.outputData = value;
	}

	public void setIncludeGroupInfo(boolean value) {
		this.includeGroupInfo = value;
	}

	public void setIncludeCategory(boolean value) {
		this.includeCategory = value;
	}
	
	public void setIncludeZeroValuesInOutput(boolean value) {
		this.includeZeroValuesInOutput = value;
	}

	public void setRotateHeaderText(boolean value) {
		this.rotateHeaderText = value;
	}

	public void setNumberFormat(NumberFormat value) {
		this.numberFormat = value;
	}

	public void setQualifiersAsComments(boolean value) {
		this.addQualifiersAsComments = value;
	}
}
