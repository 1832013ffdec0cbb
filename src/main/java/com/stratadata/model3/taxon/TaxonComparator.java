package com.stratadata.model3.taxon;

import java.util.Comparator;
import model3.Taxon;
import model3.taxa.TaxonCompareGenus;
import model3.taxa.TaxonCompareSpecies;

/** Orders of taxa for sorting tables. */
public final class TaxonComparator {

    private TaxonComparator() {
    }

    /** By genus, sub-genus, species and sub-species. */
    public static Comparator<Taxon> compareGenus() {
        // A new comparator on each call, adapted to Comparator<Taxon> by the method reference.
        TaxonCompareGenus c = new TaxonCompareGenus(new TaxonCompareSpecies());
        return c::compare;
    }
}
