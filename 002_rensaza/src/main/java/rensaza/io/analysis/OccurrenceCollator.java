package rensaza.io.analysis;

import com.stratadata.model3.taxon.TaxonNameService;
import com.stratadata.model3.well.analysis.hdr.AbundanceScheme;

import java.sql.SQLException;
import java.util.List;

import model3.SBdb;
import model3.Sample;
import model3.Smpdtl;
import model3.SynonymScheme;
import model3.Taxon;
import model3.TaxonOcc;
import model3.TxGroup;
import model3.TxGroupSet;
import model3.Well;

import util.SBException;

/**
 * Turns a well's samples and selected analyses into an OccurrenceCollection. The setters must be
 * called before collecting, since every collect method reads them as it runs.
 */
public class OccurrenceCollator 
{
	private char units = 'M';
	private boolean useCoreCorrections = false;
	private boolean useCuttingCorrections = false;
	private boolean hasMultipleSuiteNos = true;
	private boolean separateQuestionableTaxa = false;
	private boolean useAuthorInTitle = false;
	private boolean combineSampleAnalysis = false;
	private boolean hidePreparedAnalysis = false;
	private SynonymScheme synonymScheme = null;
	private boolean includeEmptyAnalyses = true;
	
	/**collectOccurrenceData
	 * Collects the occurrences of the given taxa for each selected analysis of the well.
	 * @param well
	 * @param selectedAnalyses analysis to collate
	 * @param db database connection
	 * @param orderedTaxonToInclude taxa to include, in output order
	 * @param taxonToIncludeInCount taxa to add to the analysis totals
	 * @param setForNaming set for naming sheets with groups.
	 * @param synSchID synonym scheme to use with group sheet naming
	 * @param maxLength maximum length of taxon name
	 * @return collection of species occurrences
	 * @throws SQLException
	 * @throws SBException 
	 */
	public OccurrenceCollection collectOccurrenceData(	Well well, 
														List<Smpdtl> selectedAnalyses, 
														SBdb db,
														List<Taxon> orderedTaxonToInclude,
														List<Taxon> taxonToIncludeInCount,
														TxGroupSet setForNaming, 
														int synSchID,
														int maxLength) throws SQLException, SBException
	{
		//first construct the data in the format it will be printed, includes occurrences, abundance and abundance totals.
		OccurrenceCollection data = new OccurrenceCollection();

		// Scheme ID 0 is passed when no synonym scheme has been set.
		TaxonNameService taxonNameService = new TaxonNameService(db.getSynonymService(), db.getTaxonService(), (synonymScheme != null) ? synonymScheme.getSchID() : 0);
		
		//loop through all samples
		for (Sample sample : well.getSamples())
		{
			// When analyses are combined, one category is built per sample and shared by all of
			// its analyses, so their occurrences and totals merge into one row.
			AnalysisOccurrenceCategory analysisCat = null;
			// The combined category counts every selected analysis, including ones the
			// hidePreparedAnalysis check below then skips.
			if(combineSampleAnalysis)
				analysisCat = buildCombinedAnalysisCategory(db, well, sample, selectedAnalyses);

			//loop through analysis for sample
			for (Smpdtl sampleAnalysis : sample.getAnalysesCopy())
			{
				//ignore unselected analysis
				if (!selectedAnalyses.contains(sampleAnalysis))
					continue;
				if (hidePreparedAnalysis	&&
					isAnalysisPrepared(sampleAnalysis))
					continue;
					
				// Built anew for each analysis, giving one row per analysis.
				if ( !combineSampleAnalysis )
					analysisCat = buildAnalysisCategory(db, well, sample, sampleAnalysis);
				
				// Registers the row even if no occurrence passes the filters; when this is off, a
				// row only appears through addOccurrence or the totals.
				if (includeEmptyAnalyses)
					data.addAnalysisCategoryToSet(analysisCat);
				
				//parse taxa in analysis
				for (TaxonOcc occ : sampleAnalysis.getOccurUnsorted())
				{
					//check if taxon order contains the taxon of this occurrence
					if (orderedTaxonToInclude.contains(occ.getTaxon()))
					{
						// The category is rebuilt for each occurrence, so equal taxa must give
						// equal categories for their counts to land together.
						TaxonOccurrenceCategory taxonCat = buildTaxonCategory(occ, orderedTaxonToInclude, setForNaming, synSchID, taxonNameService, maxLength);
						data.addOccurrence(analysisCat, taxonCat, occ);
					}
					// Independent of the inclusion list: a taxon can feed totals without showing
					// as a column, or the reverse.
					if (taxonToIncludeInCount.contains(occ.getTaxon()))
					{
						//generate abundance totals
						data.addAnalysisTotalOccurrences(analysisCat, occ);
					}
				}
			}
		}
		return data;
	}
	
	
	public OccurrenceCollection collectAndGroupOccurrenceData(	Well well, 
																List<Smpdtl> selectedAnalyses, 
																SBdb db,
																TxGroupSet groupSet,
																List<Taxon> taxonToIncludeInCount,
																int synSchID) throws SQLException, SBException
	{
		//first construct the data in the format it will be printed, includes occurrences, abundance and abundance totals.
		OccurrenceCollection data = new OccurrenceCollection();

		//loop through all samples
		for (Sample sample : well.getSamples())
		{
			AnalysisOccurrenceCategory analysisCat = null;
			if(combineSampleAnalysis)
				analysisCat = buildCombinedAnalysisCategory(db, well, sample, selectedAnalyses);
			

			//loop through analysis for sample
			for (Smpdtl sampleAnalysis : sample.getAnalysesCopy())
			{
				//ignore unselected analysis
				if (!selectedAnalyses.contains(sampleAnalysis))
					continue;
				if (hidePreparedAnalysis	&&
					isAnalysisPrepared(sampleAnalysis))
					continue;
					
				if ( !combineSampleAnalysis )
					analysisCat = buildAnalysisCategory(db, well, sample, sampleAnalysis);
				
				if (includeEmptyAnalyses)
					data.addAnalysisCategoryToSet(analysisCat);
				
				// Every group is registered as a column for every analysis, even groups with no
				// members present.
				for (TxGroup group : groupSet.getGroups())
				{
					TaxonOccurrenceCategory taxonCat = buildTaxonGroupCategory(group);
					data.addTaxonCategoryToSet(taxonCat);
					//parse taxa in analysis
					for (TaxonOcc occ : sampleAnalysis.getOccurUnsorted())
					{
						// An occurrence belonging to several groups is added to each of them, so
						// group columns can sum to more than the total.
						if (!group.isMember(occ.getTaxon().getSpecID(), synSchID))
							continue;
						
						data.addOccurrence(analysisCat, taxonCat, occ);
					}
				}
				
				// Totals are counted in a separate pass so that an occurrence in several groups,
				// or in none, is counted exactly once.
				for (TaxonOcc occ : sampleAnalysis.getOccurUnsorted())
				{
					if (taxonToIncludeInCount.contains(occ.getTaxon()))
					{
						//generate abundance totals
						data.addAnalysisTotalOccurrences(analysisCat, occ);
					}
				}
			}
		}
		return data;
	}
	

	/**collectTotalOccurrenceData
	 * Collates a summed total occurrence of all species per sample for a well from a given set of analysis.
	 * @param well
	 * @param selectedAnalyses the analysis to collate together
	 * @param db
	 * @param aggregateName name to call the sums i.e. Total Microfossil Assemblage
	 * @param taxonToInclude taxon to sum. Can include sub taxon and groups. Also as this is a sum all is ok to contain the same taxon multiple times.
	 * @param taxonToIncludeInCount taxon to use to scale output
	 * @return collection of summed occurrences
	 * @throws SQLException
	 * @throws SBException 
	 */
	public OccurrenceCollection collectTotalOccurrenceData(	Well well, 
															List<Smpdtl> selectedAnalyses, 
															SBdb db, 
															String aggregateName,
															List<Taxon> taxonToInclude,
															List<Taxon> taxonToIncludeInCount) throws SQLException, SBException
	{
		//first construct the data in the format it will be printed, includes occurrences, abundance and abundance totals.
		OccurrenceCollection data = new OccurrenceCollection();

		//loop through all samples
		for (Sample sample : well.getSamples())
		{
			AnalysisOccurrenceCategory analysisCat = null;
			if(combineSampleAnalysis)
				analysisCat = buildCombinedAnalysisCategory(db, well, sample, selectedAnalyses);

			//loop through analysis for sample
			for (Smpdtl sampleAnalysis : sample.getAnalysesCopy())
			{
				//ignore unselected analysis
				if (!selectedAnalyses.contains(sampleAnalysis))
					continue;
				if (hidePreparedAnalysis	&&
					isAnalysisPrepared(sampleAnalysis))
					continue;
					
				if ( !combineSampleAnalysis )
					analysisCat = buildAnalysisCategory(db, well, sample, sampleAnalysis);
				
				if (includeEmptyAnalyses)
					data.addAnalysisCategoryToSet(analysisCat);
				
				// A single column named aggregateName; equal categories from each analysis are
				// expected to collapse into it.
				TaxonOccurrenceCategory totalOccurrenceCat = new TaxonOccurrenceCategory(aggregateName, null, null, null, null, 0);
				data.addTaxonCategoryToSet(totalOccurrenceCat);

				for (TaxonOcc occ : sampleAnalysis.getOccurUnsorted())
				{
					// contains checks membership once, so a taxon listed several times is still
					// added only once per occurrence.
					if (taxonToInclude.contains(occ.getTaxon()))
						data.addOccurrence(analysisCat, totalOccurrenceCat, occ);
					
					if (taxonToIncludeInCount.contains(occ.getTaxon()))
					{
						//generate abundance totals
						data.addAnalysisTotalOccurrences(analysisCat, occ);
					}
				}
			}
		}
		return data;
	}
	
	private TaxonOccurrenceCategory buildTaxonGroupCategory(TxGroup group) 
	{
		return new TaxonOccurrenceCategory(group.getName(), null, null, null, null, 0);
	}
		
	/**buildTaxonCategory
	 * 
	 * @param occ
	 * @param taxonOrder
	 * @param setForNaming	optional set for naming sheets per group, this will split up occurrence and use multiple secondary headings with in the sheet.
	 * @param synSchID		if setForNaming is used provide a synonym scheme ID to use.
	 * @throws SQLException
	 */
	private TaxonOccurrenceCategory buildTaxonCategory(	TaxonOcc occ,
														List<Taxon> taxonOrder, 
														TxGroupSet setForNaming, 
														int synSchID,
														TaxonNameService nameService,
														int maxLength) throws SQLException, SBException
	{
		Taxon taxon = occ.getTaxon();
		// Passing maxLength lets names be shortened, so two taxa can end up with the same title.
		String taxonTitle = nameService.getSynonymString(taxon.getSpecID(), false, useAuthorInTitle, false, maxLength);
		
		//append '?' after taxon name
		if (separateQuestionableTaxa	&&
			occ.getQuestionable()	)
			taxonTitle = taxonTitle + " ?";

		//Index of Taxon in order
		int sortOrder = taxonOrder.indexOf(taxon);
		String setName = null;
		String groupName = null;
		
		if (setForNaming != null)//group sheets by using top level sheet/ domain or set name
		{
			//flags with top level set or domain name if present
			setName = setForNaming.getName();
			
			//join the names of all groups in the set that contain the taxon
			groupName = "";
			for (TxGroup setGroup : setForNaming.getGroups())
			{
				if (setGroup.isMember(taxon.getSpecID(), synSchID))
				{
					if (groupName.length() > 0)
						groupName += " + ";
					groupName += setGroup.getName();
				}
			}
		}
		
		TaxonOccurrenceCategory taxonCat = new TaxonOccurrenceCategory(taxonTitle, taxon.getCatMnem(), taxon.getAlphaCode(), setName, groupName, sortOrder);
		return taxonCat;
	}

	private AnalysisOccurrenceCategory buildAnalysisCategory(SBdb db, Well well, Sample sample, Smpdtl sampleAnalysis) throws SQLException, SBException
	{
		Double top = getSampleTopDepth(well, sample);
		Double base = getSampleBaseDepth(well, sample);
		Double depth = getSampleDepth(well, sample);
		
		// For example, analyst abbreviation "AB" and number 3 give "AB/3", or just "AB" when the
		// suite number is switched off.
		String analysis = sampleAnalysis.getAnalystAbr() + ((hasMultipleSuiteNos) ? ("/" + sampleAnalysis.getAnalyNo()) : "");
		AnalysisOccurrenceCategory analysisCat = new AnalysisOccurrenceCategory(depth, top, base, sample.getType().name(), analysis, sample.getLabel(), sampleAnalysis.getAnalysisType().getString());
		// A null result means the header's scheme ID was not found.
		analysisCat.setAbundanceScheme((AbundanceScheme) db.getAbundanceSchemeService().findAbundanceScheme(sampleAnalysis.getHeader().getAbnSchID()).orElse(null));
		return analysisCat;
	}
	private AnalysisOccurrenceCategory buildCombinedAnalysisCategory(SBdb db, Well well, Sample sample, List<Smpdtl> selectedAnalyses) throws SQLException, SBException
	{
		Double top = getSampleTopDepth(well, sample);
		Double base = getSampleBaseDepth(well, sample);
		Double depth = getSampleDepth(well, sample);
		
		StringBuilder combinedAnalysisBuilder = new StringBuilder();
		StringBuilder combinedStatusBuilder = new StringBuilder();
		boolean first = true;
		AbundanceScheme abnSch = null;
		// Only the first selected analysis that resolves a scheme sets it; later schemes are
		// ignored even if they differ.
		for (Smpdtl sampleAnalysis : sample.getAnalysesCopy()) 
		{
			if (!selectedAnalyses.contains(sampleAnalysis))
				continue;
			// Analysts and statuses are joined with "+" in the sample's analysis order, for
			// example "AB/1+CD/2". Both are empty if none are selected.
			if (!first) 
			{
				combinedAnalysisBuilder.append("+");
				combinedStatusBuilder.append("+");
			} 
			else 
				first = false;
			
			String analysis = sampleAnalysis.getAnalystAbr() + ((hasMultipleSuiteNos) ? ("/" + sampleAnalysis.getAnalyNo()) : "");
			if(abnSch == null)
				abnSch = (AbundanceScheme) db.getAbundanceSchemeService().findAbundanceScheme(sampleAnalysis.getHeader().getAbnSchID()).orElse(null);
			combinedAnalysisBuilder.append(analysis);
			combinedStatusBuilder.append(sampleAnalysis.getAnalysisType().getString());
		}

		String analysis = combinedAnalysisBuilder.toString();
		String status = combinedStatusBuilder.toString();
		AnalysisOccurrenceCategory analysisCat = new AnalysisOccurrenceCategory(depth, top, base, sample.getType().name(), analysis, sample.getLabel(), status);
		analysisCat.setAbundanceScheme(abnSch);
		return analysisCat;
	}
	private Double getSampleTopDepth(Well well, Sample sample) throws SQLException, SBException
	{
		Double depth = null;
		if (sample.hasTopDepth())
		{
			depth = well.getSampleTopDepth(sample, units, useCoreCorrections, useCuttingCorrections);
			// Type 'O' wells have their depths negated, and compareTo then sorts those samples in
			// reverse depth order.
			if(well.getHeader().getType() == 'O' )
				depth *= -1;
		}
		return depth;
	}
	private Double getSampleBaseDepth(Well well, Sample sample) throws SQLException, SBException
	{
		Double depth = null;
		if (sample.hasBaseDepth())
		{
			depth = well.getSampleBaseDepth(sample, units, useCoreCorrections, useCuttingCorrections);
			if(well.getHeader().getType() == 'O' )
				depth *= -1;
		}
		return depth;
	}
	private Double getSampleDepth(Well well, Sample sample) throws SQLException, SBException
	{
		Double depth = null;
		if (sample.hasDepth())
		{
			depth = well.getDepth(sample, units, useCoreCorrections, useCuttingCorrections);
			if(well.getHeader().getType() == 'O' )
				depth *= -1;
		}
		return depth;
	}
	// an analysis is prepared when it is neither barren nor analysed yet
	private boolean isAnalysisPrepared(Smpdtl sampleAnalysis) 
	{
		if (sampleAnalysis.getBarren())
		{
			return false;
		}
		if (sampleAnalysis.isAnalysed())
		{
			return false;
		}
		
		return true;
	}

	//--- properties -----------------------------------------------
	public void setUseAuthorInTaxaTiles(boolean value)
	{
		useAuthorInTitle = value;
	}
	public void setUseCoreSampleCorrections(boolean value)
	{
		useCoreCorrections = value;
	}
	public void setUseCuttingSampleCorrections(boolean value)
	{
		useCuttingCorrections = value;
	}
	public void setCombineSampleAnalysis(boolean value)
	{
		combineSampleAnalysis = value;
	}
	public void setSynonymScheme(SynonymScheme value)
	{
		this.synonymScheme = value;
	}
	public void setSeparateQuestionableTaxa(boolean value)
	{
		separateQuestionableTaxa = value;
	}
	public void setHasMultipleSuiteNos(boolean value)
	{
		hasMultipleSuiteNos = value;
	}
	public void setHidePreparedAnalysis(boolean value)
	{
		hidePreparedAnalysis = value;
	}
	public void setUnits(char value)
	{
		units = value;
	}
}
