package model3.taxa;

import java.util.Comparator;
import model3.Taxon;

/** Orders taxa by genus then sub-genus name, ignoring case; ties go to the next comparator. */
public class TaxonCompareGenus implements Comparator<Object> {

    private final Comparator<Object> next;

    public TaxonCompareGenus(Comparator<Object> next) {
        this.next = next;
    }

    @Override
    public int compare(Object o1, Object o2) {
        // Any argument other than a Taxon throws ClassCastException.
        Taxon a = (Taxon) o1;
        Taxon b = (Taxon) o2;
        int c = a.getGenusName().compareToIgnoreCase(b.getGenusName());
        if (c == 0) {
            c = a.getSubGenus().compareToIgnoreCase(b.getSubGenus());
        }
        // With no next comparator, an equal genus and sub-genus give 0; otherwise the next
        // comparator decides the tie.
        return c != 0 || next == null ? c : next.compare(o1, o2);
    }
}
