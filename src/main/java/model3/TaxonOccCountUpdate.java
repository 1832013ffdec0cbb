/*
 * Pairs a stored occurrence with replacement coarse, medium and fine counts and a subjective
 * abundance; it only holds these values and writes nothing itself.
 */
package model3;

/** New counts and subjective abundance for a stored occurrence, the rest kept from it. */
public class TaxonOccCountUpdate {

    /**
     * Held by reference, so later changes to that occurrence show through here.
     */
    private final TaxonOcc original;
    private final int coarse;
    private final int medium;
    private final int fine;
    /**
     * Kept exactly as passed, including null.
     */
    private final String abund;

    public TaxonOccCountUpdate(TaxonOcc original, int coarse, int medium, int fine, String abund) {
        this.original = original;
        this.coarse = coarse;
        this.medium = medium;
        this.fine = fine;
        this.abund = abund;
    }

    public TaxonOcc getOriginal() {
        return original;
    }

    public int getCoarse() {
        return coarse;
    }

    public int getMedium() {
        return medium;
    }

    public int getFine() {
        return fine;
    }

    public String getAbund() {
        return abund;
    }
}
