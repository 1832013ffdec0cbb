/*
 * Builds an OccurrenceCollection for a well by walking each sample and each of its selected
 * analyses. Every analysis becomes a row category, and every included taxon occurrence goes under
 * a column category. There are three column layouts: one column per listed taxon, one per group of
 * a group set, or a single aggregate column. Every collect call reads the settings held in the
 * fields, so set them through the setters before collecting. Alongside the grid, each row keeps a
 * separate list of the occurrences that count towards its total.
 */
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

public class OccurrenceCollator {

    /**
     * Passed unchanged, with the two correction flags, to the well's depth lookups for every
     * sample.
     */
    private char units = 'M';
    private boolean useCoreCorrections = false;
    private boolean useCuttingCorrections = false;
    /**
     * When true, analysis labels take the form abbreviation plus "/" plus analysis number, for
     * example "XY/3"; when false, only "XY".
     */
    private boolean hasMultipleSuiteNos = true;
    private boolean separateQuestionableTaxa = false;
    private boolean useAuthorInTitle = false;
    /**
     * When true, all selected analyses of a sample share one row category, so their occurrences
     * merge under the same row.
     */
    private boolean combineSampleAnalysis = false;
    private boolean hidePreparedAnalysis = false;
    private SynonymScheme synonymScheme = null;
    /**
     * No setter touches this, so with its default of true every selected, unhidden analysis is
     * registered as a row even when none of its occurrences pass the taxon filters.
     */
    private boolean includeEmptyAnalyses = true;

    /**
     * orderedTaxonToInclude both chooses the taxa that get a column and gives each column its sort
     * index. taxonToIncludeInCount is checked separately, so a taxon can count towards totals
     * without a column, or the reverse. synSchID only drives group membership for setForNaming.
     * The taxon names use the synonymScheme field instead.
     */
    public OccurrenceCollection collectOccurrenceData(
            Well well,
            List<Smpdtl> selectedAnalyses,
            SBdb db,
            List<Taxon> orderedTaxonToInclude,
            List<Taxon> taxonToIncludeInCount,
            TxGroupSet setForNaming,
            int synSchID) throws SQLException, SBException {

        OccurrenceCollection data = new OccurrenceCollection();

        // The name service uses scheme id 0 when no synonym scheme has been set.
        TaxonNameService taxonNameService = new TaxonNameService(
                db.getSynonymService(),
                db.getTaxonService(),
                synonymScheme != null ? synonymScheme.getSchID() : 0);

        // Loop over the data categorising each TaxonOcurrence and then storing in a hash map
        for (Sample sample : well.getSamples()) {

            // In combined mode this single category is built once per sample and reused for each
            // of its analyses. In the other mode it is rebuilt per analysis below.
            AnalysisOccurrenceCategory analysisCat = null;
            if (combineSampleAnalysis) {
                analysisCat = buildCombinedAnalysisCategory(db, well, sample, selectedAnalyses);
            }

            for (Smpdtl sampleAnalysis : sample.getAnalysesCopy()) {

                // Unselected analyses are skipped. With hidePreparedAnalysis, so are analyses that
                // are neither barren nor analysed. In combined mode the row label was already
                // built from all selected analyses, so it still names any analysis hidden here.
                if (!selectedAnalyses.contains(sampleAnalysis) || (hidePreparedAnalysis && isAnalysisPrepared(sampleAnalysis))) {
                    continue;
                }

                if (!combineSampleAnalysis) {
                    analysisCat = buildAnalysisCategory(db, well, sample, sampleAnalysis);
                }

                // addOccurrence also registers the row, so this line only matters for analyses
                // that end up with no included occurrence.
                if (includeEmptyAnalyses) {
                    data.addAnalysisCategoryToSet(analysisCat);
                }

                for (TaxonOcc occ : sampleAnalysis.getOccurUnsorted()) {

                    if (orderedTaxonToInclude.contains(occ.getTaxon())) {
                        // The caller-side contains check guarantees the taxon is in the ordered
                        // list, so the sort index computed inside is never -1.
                        TaxonOccurrenceCategory taxonCat = buildTaxonCategory(occ, orderedTaxonToInclude,
                                setForNaming, synSchID, taxonNameService);
                        data.addOccurrence(analysisCat, taxonCat, occ);
                    }

                    if (taxonToIncludeInCount.contains(occ.getTaxon())) {
                        data.addAnalysisTotalOccurrences(analysisCat, occ);
                    }
                }
            }
        }
        return data;
    }

    /**
     * Each group of groupSet becomes one column. An occurrence is filed under every group whose
     * membership, checked with synSchID, includes its taxon, so one occurrence can appear in
     * several columns of the same row.
     */
    public OccurrenceCollection collectAndGroupOccurrenceData(
            Well well,
            List<Smpdtl> selectedAnalyses,
            SBdb db,
            TxGroupSet groupSet,
            List<Taxon> taxonToIncludeInCount,
            int synSchID) throws SQLException, SBException {

        OccurrenceCollection data = new OccurrenceCollection();


        // Loop over the data categorising each TaxonOcurrence and then storing in a hash map
        for (Sample sample : well.getSamples()) {

            AnalysisOccurrenceCategory analysisCat = null;
            if (combineSampleAnalysis) {
                analysisCat = buildCombinedAnalysisCategory(db, well, sample, selectedAnalyses);
            }

            for (Smpdtl sampleAnalysis : sample.getAnalysesCopy()) {

                if (!selectedAnalyses.contains(sampleAnalysis) || (hidePreparedAnalysis && isAnalysisPrepared(sampleAnalysis))) {
                    continue;
                }

                if (!combineSampleAnalysis) {
                    analysisCat = buildAnalysisCategory(db, well, sample, sampleAnalysis);
                }

                if (includeEmptyAnalyses) {
                    data.addAnalysisCategoryToSet(analysisCat);
                }

                for (TxGroup group : groupSet.getGroups()) {

                    TaxonOccurrenceCategory taxonCat = buildTaxonGroupCategory(group);
                    // Group columns are registered even when none of their members occur, so every
                    // group shows as a column.
                    data.addTaxonCategoryToSet(taxonCat);

                    for (TaxonOcc occ : sampleAnalysis.getOccurUnsorted()) {
                        if (group.isMember(occ.getTaxon().getSpecID(), synSchID)) {
                            data.addOccurrence(analysisCat, taxonCat, occ);
                        }
                    }
                }

                // Totals come from a separate pass over the occurrences, so each one is counted
                // once, however many groups it joined.
                for (TaxonOcc occ : sampleAnalysis.getOccurUnsorted()) {

                    if (taxonToIncludeInCount.contains(occ.getTaxon())) {
                        data.addAnalysisTotalOccurrences(analysisCat, occ);
                    }
                }
            }
        }
        return data;
    }

    /**
     * All occurrences of listed taxa in an analysis go into a single column titled aggregateName.
     * Totals still use the separate count list.
     */
    public OccurrenceCollection collectTotalOccurrenceData(
            Well well,
            List<Smpdtl> selectedAnalyses,
            SBdb db,
            String aggregateName,
            List<Taxon> taxonToInclude,
            List<Taxon> taxonToIncludeInCount) throws SQLException, SBException {

        OccurrenceCollection data = new OccurrenceCollection();

        // Loop over the data categorising each TaxonOcurrence and then storing in a hash map
        for (Sample sample : well.getSamples()) {

            AnalysisOccurrenceCategory analysisCat = null;
            if (combineSampleAnalysis) {
                analysisCat = buildCombinedAnalysisCategory(db, well, sample, selectedAnalyses);
            }

            for (Smpdtl sampleAnalysis : sample.getAnalysesCopy()) {

                if (!selectedAnalyses.contains(sampleAnalysis) || (hidePreparedAnalysis && isAnalysisPrepared(sampleAnalysis))) {
                    continue;
                }

                if (!combineSampleAnalysis) {
                    analysisCat = buildAnalysisCategory(db, well, sample, sampleAnalysis);
                }

                if (includeEmptyAnalyses) {
                    data.addAnalysisCategoryToSet(analysisCat);
                }

                // A single category collects all included occurrences
                TaxonOccurrenceCategory totalOccurrenceCat = new TaxonOccurrenceCategory(
                        aggregateName, null, null, null, null, 0);
                data.addTaxonCategoryToSet(totalOccurrenceCat);

                for (TaxonOcc occ : sampleAnalysis.getOccurUnsorted()) {
                    if (taxonToInclude.contains(occ.getTaxon())) {
                        data.addOccurrence(analysisCat, totalOccurrenceCat, occ);
                    }
                    if (taxonToIncludeInCount.contains(occ.getTaxon())) {
                        data.addAnalysisTotalOccurrences(analysisCat, occ);
                    }
                }
            }
        }
        return data;
    }

    /**
     * Group columns carry only the group name, with no mnemonic, code, set name or group name, and
     * sort index 0.
     */
    private TaxonOccurrenceCategory buildTaxonGroupCategory(TxGroup group) {

        return new TaxonOccurrenceCategory(
                group.getName(),
                null,
                null,
                null, //setName
                null, //groupName
                0);
    }

    /**
     * The title is the taxon's synonym string from the name service, with the author only when
     * useAuthorInTitle is set.
     */
    private TaxonOccurrenceCategory buildTaxonCategory(TaxonOcc occ,
            List<Taxon> taxonOrder,
            TxGroupSet setForNaming,
            int synSchID,
            TaxonNameService nameService) throws SQLException, SBException {
        
        Taxon taxon = occ.getTaxon();
        String taxonTitle = nameService.getSynonymString(taxon.getSpecID(), false, this.useAuthorInTitle, false);

        // This gives questionable occurrences their own title, for example "Name ?", apart from
        // confident ones of the same taxon.
        if (separateQuestionableTaxa && occ.getQuestionable()) {
            taxonTitle += " ?";
        }

        // The position in the caller's ordered list becomes the column sort index, for example 0
        // for the first listed taxon.
        int sortOrder = taxonOrder.indexOf(taxon);

        String setName = null;
        String groupName = null;

        // With no naming set, both names stay null. With a set, groupName starts as an empty
        // string and stays empty if the taxon is in no group. If the taxon is in groups "A" and
        // "B", in that order, it becomes "A + B".
        if (setForNaming != null) {
            setName = setForNaming.getName();

            groupName = "";
            for (TxGroup setGroup : setForNaming.getGroups()) {
                if (setGroup.isMember(taxon.getSpecID(), synSchID)) {
                    if (groupName.length() > 0) {
                        groupName += " + ";
                    }
                    groupName += setGroup.getName();
                }
            }
        }

        return new TaxonOccurrenceCategory(
                taxonTitle, taxon.getCatMnem(), taxon.getAlphaCode(), setName, groupName, sortOrder);
    }

    /**
     * Depths may be null when the sample lacks them. The status string comes from the analysis
     * type. The abundance scheme is looked up by the header's scheme id and left null when the
     * lookup finds none.
     */
    private AnalysisOccurrenceCategory buildAnalysisCategory(
            SBdb db, Well well, Sample sample, Smpdtl sampleAnalysis) throws SQLException, SBException {
        
        Double top = getSampleTopDepth(well, sample);
        Double base = getSampleBaseDepth(well, sample);
        Double depth = getSampleDepth(well, sample);

        String analysis = sampleAnalysis.getAnalystAbr() + (hasMultipleSuiteNos ? "/" + sampleAnalysis.getAnalyNo() : "");

        AnalysisOccurrenceCategory analysisCat = new AnalysisOccurrenceCategory(
                depth, top, base,
                sample.getType().name(),
                analysis,
                sample.getLabel(),
                sampleAnalysis.getAnalysisType().getString());

        analysisCat.setAbundanceScheme(db.getAbundanceSchemeService().
                findAbundanceScheme(sampleAnalysis.getHeader().getAbnSchID()).orElse(null));
        return analysisCat;

    }

    /**
     * Joins the labels and type strings of the sample's selected analyses with "+", for example
     * "XY/3+ZW/1". If no analysis of the sample is selected, both strings are empty.
     */
    private AnalysisOccurrenceCategory buildCombinedAnalysisCategory(
            SBdb db,
            Well well,
            Sample sample,
            List<Smpdtl> selectedAnalyses) throws SQLException, SBException {
        
        Double top = getSampleTopDepth(well, sample);
        Double base = getSampleBaseDepth(well, sample);
        Double depth = getSampleDepth(well, sample);

        StringBuilder combinedAnalysisBuilder = new StringBuilder();
        StringBuilder combinedStatusBuilder = new StringBuilder();
        boolean first = true;

        AbundanceScheme abnSch = null;

        for (Smpdtl sampleAnalysis : sample.getAnalysesCopy()) {

            if (selectedAnalyses.contains(sampleAnalysis)) {

                if (!first) {
                    combinedAnalysisBuilder.append("+");
                    combinedStatusBuilder.append("+");
                } else {
                    first = false;
                }

                String analysis = sampleAnalysis.getAnalystAbr() + (hasMultipleSuiteNos ? "/" + sampleAnalysis.getAnalyNo() : "");

                // The lookup is retried on each later analysis until one returns a scheme, so the
                // row uses the first scheme found, in analysis order.
                if (abnSch == null) {
                    abnSch = db.getAbundanceSchemeService()
                            .findAbundanceScheme(sampleAnalysis.getHeader().getAbnSchID()).orElse(null);
                }

                combinedAnalysisBuilder.append(analysis);
                combinedStatusBuilder.append(sampleAnalysis.getAnalysisType().getString());
            }
        }
        
        String analysis = combinedAnalysisBuilder.toString();
        String status = combinedStatusBuilder.toString();

        AnalysisOccurrenceCategory analysisCat;
        analysisCat = new AnalysisOccurrenceCategory(depth, top, base, sample.getType().name(), analysis, sample.getLabel(), status);
        analysisCat.setAbundanceScheme(abnSch);
        return analysisCat;
    }

    /**
     * Returns null when the sample has no top depth. For a well whose header type is 'O', the
     * value is negated, so 1500.0 becomes -1500.0. The base and mid depth helpers below follow the
     * same rule.
     */
    private Double getSampleTopDepth(Well well, Sample sample) throws SQLException, SBException {
        Double depth = null;
        if (sample.hasTopDepth()) {
            depth = well.getSampleTopDepth(sample, units, useCoreCorrections, useCuttingCorrections);
            if (well.getHeader().getType() == 'O') {
                depth *= -1;
            }
        }
        return depth;
    }

    private Double getSampleBaseDepth(Well well, Sample sample) throws SQLException, SBException {
        Double depth = null;
        if (sample.hasBaseDepth()) {
            depth = well.getSampleBaseDepth(sample, units, useCoreCorrections, useCuttingCorrections);
            if (well.getHeader().getType() == 'O') {
                depth *= -1;
            }
        }
        return depth;
    }

    private Double getSampleDepth(Well well, Sample sample) throws SQLException, SBException {
        Double depth = null;
        if (sample.hasDepth()) {
            depth = well.getDepth(sample, units, useCoreCorrections, useCuttingCorrections);
            if (well.getHeader().getType() == 'O') {
                depth *= -1;
            }
        }
        return depth;
    }

    /**
     * An analysis is deemed prepared if it is neither barren nor marked as
     * analysed.
     */
    private boolean isAnalysisPrepared(Smpdtl sampleAnalysis) {
        if (sampleAnalysis.getBarren()) {
            return false;
        }
        if (sampleAnalysis.isAnalysed()) {
            return false;
        }
        return true;
    }

    /**
     * Read by buildTaxonCategory, so it affects titles built in later collect calls only.
     */
    public void setUseAuthorInTaxaTiles(boolean value) {
        useAuthorInTitle = value;
    }
    
    public void setUseCoreSampleCorrections(boolean value){
        this.useCoreCorrections = value;
    }
    
    public void setUseCuttingSampleCorrections(boolean value){
        this.useCuttingCorrections = value;
    }
    
    /**
     * Switches between one row per analysis and one merged row per sample, including how the row
     * label and status are formed.
     */
    public void setCombineSampleAnalysis(boolean value){
        this.combineSampleAnalysis = value;
    }
    
    /**
     * Only its scheme id is used, to build the name service at the start of collectOccurrenceData.
     */
    public void setSynonymScheme(SynonymScheme value){
        this.synonymScheme = value;
    }
    
    public void setSeparateQuestionableTaxa(boolean value){
        this.separateQuestionableTaxa = value;
    }
    
    public void setHasMultipleSuiteNos(boolean value){
        this.hasMultipleSuiteNos = value;
    }
    
    public void setHidePreparedAnalysis(boolean value){
        this.hidePreparedAnalysis = value;
    }
    
    public void setUnits(char value){
        this.units = value;
    }
}
