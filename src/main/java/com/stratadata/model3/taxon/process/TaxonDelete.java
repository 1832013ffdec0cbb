package com.stratadata.model3.taxon.process;

import com.stratadata.model3.taxon.SynonymService;
import com.stratadata.model3.taxon.TaxonService;
import java.util.Collection;

/** Deletion of taxa from the dictionary. */
public final class TaxonDelete {

    private TaxonDelete() {
    }

    /** Deletes the taxa with their synonymy, group memberships and images, leaving their genera. */
    public static void deleteSpeciesOnly(TaxonService taxonService, SynonymService synonymService, Collection<Integer> specIDs) {
        // Synonymy goes first, so the taxa are no longer referred to by it when they are deleted.
        synonymService.removeAllSynonymy(specIDs);
        taxonService.deleteTaxa(specIDs);
    }
}
