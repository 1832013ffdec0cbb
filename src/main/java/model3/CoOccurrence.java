package model3;

/**
 * Two occurrences in the same analysis with the same situation, identification and species type,
 * of the taxon being merged away (donor) and of the taxon it is merged into (target).
 */
public class CoOccurrence {

    public final TaxonOcc donor;
    public final TaxonOcc target;

    public CoOccurrence(TaxonOcc donor, TaxonOcc target) {
        this.donor = donor;
        this.target = target;
    }

    @Override
    public String toString() {
        // Built from the donor only, since the target shares its well, sample, analysis and
        // situation. " ?" marks a questionable identification.
        return "Well " + donor.getWellID() + ", sample " + donor.getSampID() + ", analysis " + donor.getAnalyID()
                + ": " + donor.getSituation().getDescr() + (donor.getQuestionable() ? " ?" : "");
    }
}
