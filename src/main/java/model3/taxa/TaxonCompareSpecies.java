package model3.taxa;

import java.util.Comparator;
import model3.Taxon;

/** Orders taxa by species then sub-species name, ignoring case. */
public class TaxonCompareSpecies implements Comparator<Object> {

    @Override
    public int compare(Object o1, Object o2) {
        Taxon a = (Taxon) o1;
        Taxon b = (Taxon) o2;
        int c = a.getSpecies().compareToIgnoreCase(b.getSpecies());
        // The sub-species decides only when the species names are equal ignoring case; there is no
        // further tie-break.
        return c != 0 ? c : a.getSubSpecies().compareToIgnoreCase(b.getSubSpecies());
    }
}
