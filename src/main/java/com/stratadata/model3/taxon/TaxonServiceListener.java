package com.stratadata.model3.taxon;

import model3.Taxon;

/** Told of taxa updated through the TaxonService. */
public interface TaxonServiceListener {

    /**
     * This is called after the update is committed, with the taxon as read back from the database.
     */
    void taxonUpdated(Taxon updatedTaxon);
}
