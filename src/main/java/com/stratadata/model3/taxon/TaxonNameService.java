package com.stratadata.model3.taxon;

import java.util.Optional;
import model3.Taxon;

/** Names of taxa as written in reports, resolved against one synonym scheme. */
public class TaxonNameService {

    private final SynonymService synonymService;
    private final TaxonService taxonService;
    private final int synSchID;

    public TaxonNameService(SynonymService synonymService, TaxonService taxonService, int synSchID) {
        this.synonymService = synonymService;
        this.taxonService = taxonService;
        this.synSchID = synSchID;
    }

    /**
     * The name of taxon specID; a junior synonym is written as its preferred name followed by
     * its own in brackets, "Preferred (junior)".
     */
    public String getSynonymString(int specID, boolean showCategory, boolean showAuthor, boolean showAlpha) {
        // A missing taxon gives the empty string rather than null, so callers can append the
        // result directly.
        Taxon taxon = taxonService.findTaxon(specID).orElse(null);
        if (taxon == null) {
            return "";
        }
        String name = taxon.toString(showAuthor, showAlpha, showCategory);
        // A scheme ID of 0 or below means there is no scheme, so the name is written as stored
        // with no synonym lookup.
        if (synSchID > 0) {
            Optional<Taxon> pref = synonymService.getPreferredTerm(synSchID, specID, taxonService);
            if (pref.isPresent()) {
                // Only the preferred name follows the show flags. The junior name in brackets is
                // always the bare name.
                return pref.get().toString(showAuthor, showAlpha, showCategory) + " (" + taxon.toString(false, false, false) + ")";
            }
        }
        return name;
    }

    /** As getSynonymString, cut to maxLength characters when maxLength is above 0. */
    public String getSynonymString(int specID, boolean showCategory, boolean showAuthor, boolean showAlpha, int maxLength) {
        String s = getSynonymString(specID, showCategory, showAuthor, showAlpha);
        // A maxLength of 0 or below means no limit. For example, a 20-character name with
        // maxLength 8 keeps its first 8 characters.
        return maxLength > 0 && s.length() > maxLength ? s.substring(0, maxLength) : s;
    }
}
