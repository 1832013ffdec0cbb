package rensaza.table;

import com.stratadata.model3.well.analysis.hdr.AbundanceScheme;

import java.util.List;
import java.util.logging.Logger;

import model3.Smpdtl;
import model3.Taxon;
import model3.TaxonOcc;

/**
 * This class represents all the known values for a single taxon within a single analysis. This is useful for determining the total count and total abundance for an item that
 * may have many taxon occurrences.
 *
 */
public class AnalysisTaxonTotal {

    /** Default logger */
    private static Logger log = Logger.getLogger(AnalysisTaxonTotal.class.getName());

    /** The taxon object driving this row item */
    private final Taxon taxon;

    /** The occurrences records representing this taxon's analysis data (every sample interval is a possible occurrence record). */
    private final List<TaxonOcc> occs;


    /** The analysis record that is the parent to the occurrence records */
    private final Smpdtl analysis;

    /** The abundance scheme (coarse, medium & fine specific naming conventions) */
    private final AbundanceScheme abundanceScheme;

    /**
     * Construct an analysis/taxon total.
     *
     * @param analysis the analysis object that is driving these records
     * @param taxon the taxon specific to this object
     * @param occurrences All the taxon occurrences for this specific taxon. Note this may be empty or null for a new record.
     * @param abundanceScheme the current abundance scheme for this analysis. This is likely one of the coarseMedFine, coarseFine or dominant/subdominant/important
     */
    public AnalysisTaxonTotal(final Smpdtl analysis, final Taxon taxon, final List<TaxonOcc> occurrences, final AbundanceScheme abundanceScheme) {
        // Analysis and taxon are required; the occurrence list and abundance scheme may be null.
        if(analysis == null) {
            throw new IllegalArgumentException("analysis value can't be null.");
        }
        if(taxon == null) {
            throw new IllegalArgumentException("taxon value can't be null.");
        }

        // Every occurrence must share the taxon's spec ID, so the totals never mix taxa.
        if(occurrences != null) {
            for(TaxonOcc o : occurrences) {
                if(o.getSpecID() != taxon.getSpecID()) {
                    throw new IllegalArgumentException("The occurrences provided to the AnalysisTaxonTotal must match the provided taxon");
                }
            }
        }

        this.taxon = taxon;
        this.occs = occurrences;
        this.analysis = analysis;
        this.abundanceScheme = abundanceScheme;
    }

    /**
     * Is there even a set of occurrences?
     * @return true if there are no occurrences.
     */
    public boolean isEmptyOccurrences() {
        return occs == null || occs.isEmpty();
    }

    /**
     * Does this taxon only occur in a single location in this analysis?
     * @return true if the occurrence count is one.
     */
    public boolean isSingleOccurrence() {
        // Throws NullPointerException when the occurrence list is null; check isEmptyOccurrences
        // first.
        return occs.size() == 1;
    }


    /**
     * Do all occurrences in the list have subjective abundances?
     * @return true if all occurrane records have subjective abundance values (+, IM or DM).
     */
    public boolean areAllSubjectAbundance() {
        // Same null precondition as isSingleOccurrence; an empty list returns true.
        for(TaxonOcc o : occs) {
            if(o.getSubAbund() == null || o.getSubAbund().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Get the first occurrence in the list. Good for how the total string value when in a single interval situation. TODO There should never be a case where
     * there is zero or > 1 occurrences.
     * @return
     */
    public TaxonOcc getFirstOccurrence() {
        // Throws when the list is empty or null; callers check isSingleOccurrence first.
        return occs.get(0);
    }

    /**
     * Return the subject abundance from the first occurrence.
     * @return the subjective abundance (+, IM or DM)
     */
    public String getFirstOccurrenceSubjectAbundance() {
        return occs.get(0).getSubAbund();
    }

    /**
     * Return the total count from the first occurrence.
     * @return
     */
    public int getFirstOccurrenceTotalCount() {
        return occs.get(0).getTotalCount();
    }

    public AbundanceScheme getAbundanceScheme() {
        return abundanceScheme;
    }

    public List<TaxonOcc> getOccurences() {
        return occs;
    }

    public Smpdtl getAnalysis() {
        return analysis;
    }

    /**
     * Get the object's taxon
     * @return the non null taxon for this row item
     */
    public Taxon getTaxon() {
        return taxon;
    }

    /**
     * This value is computed in a very specific way. Rules: <br>
     * 1) If there are no occurrences return null <br>
     * 2) If there is a single occurrence that is outsideCount return '+', else its subjective abundance if set, else its total count <br>
     * 3) Otherwise return the sum of the derived counts of all occurrences
     * 
     * @return
     */
    public String getTotalStringValue() {

        // Example: occurrences with derived counts 3, 0 and 5 give "8"; one outside-count
        // occurrence gives "+" whatever its counts are.
        if(occs == null || occs.isEmpty()) {
            return null;
        }
        else if(occs.size() == 1) {
            TaxonOcc o = occs.get(0);
            if(o.isOutsideCount()) {
                return "+";
            }
            else if(o.getSubAbund() == null || o.getSubAbund().isEmpty()) {
                return Integer.toString(o.getTotalCount());
            }
            else {
                return o.getSubAbund();
            }
        }
        int total = 0;
        for(TaxonOcc o : occs) {

            // Each derived count depends on the abundance scheme, so a null scheme is passed
            // straight to getDerivedCount.
            total += o.getDerivedCount(abundanceScheme);
        }

        // TODO Doesn't take into account if outside count (unlike single path)
        return Integer.toString(total);
    }
}
