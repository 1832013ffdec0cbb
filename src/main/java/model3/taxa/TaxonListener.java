package model3.taxa;

import model3.Taxon;

/** Told of changes to one taxon it is registered with. */
public interface TaxonListener {

    void onTaxonDetailsUpdated(Taxon taxon);

    /**
     * Called when the taxon it is registered with is deleted.
     */
    void onTaxonDelete(Taxon taxon);
}
