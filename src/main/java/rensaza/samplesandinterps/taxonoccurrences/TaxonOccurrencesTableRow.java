/*
 * Holds one editable table row of counts for a taxon occurrence and compares it against a stored
 * TaxonOcc. The constructor normalises the inputs: a non-blank subjective value clears medium, and
 * a zero coarse or fine count becomes null. isDeleted, hasChanged and buildCountUpdate then read
 * the counts through getters that map null to 0, so a null count and a zero count compare the same
 * against the occurrence.
 */
package rensaza.samplesandinterps.taxonoccurrences;

import com.stratadata.model3.well.analysis.Situation;

import model3.TaxonOcc;
import model3.TaxonOccCountUpdate;

import org.apache.commons.lang3.StringUtils;

public class TaxonOccurrencesTableRow {

    boolean marker;

    Situation situation;

    boolean questionable;
    String subjective;
    Integer coarse;
    Integer medium;
    Integer fine;

    int specType;
    String specTypeString;


    public TaxonOccurrencesTableRow(Situation situation, boolean questionable, boolean marker, String subjective, Integer coarse, Integer medium, Integer fine, int specType, String specTypeString) {
        this.situation = situation;
        this.questionable = questionable;
        this.marker = marker;
        this.subjective = subjective;
        this.coarse = coarse;
        this.medium = medium;
        this.fine = fine;
        this.specType = specType;
        this.specTypeString = specTypeString;

        // Subjective values (+ and V) are not required to have a zero value for the med or fine counts, so we want the medium to be null.
        if(!StringUtils.isBlank(subjective)) {
            // Only medium is cleared here, so any coarse or fine count given with a subjective
            // value is kept.
            this.medium = null;
        }

        // Coarse and fine counts can have null values. Let's be  consistent and make it so.
        if(coarse != null && coarse == 0) {
            this.coarse = null;
        }
        if(fine != null && fine == 0) {
            this.fine = null;
        }

    }


    boolean isDeleted() {
        return !hasSubjCount() && coarse == null && medium == null && fine == null;
    }

    boolean hasChanged(final TaxonOcc occ) {

        // When the stored occurrence has a subjective abundance, only the subjective value decides
        // the result and the counts are never compared. The strings are compared exactly, without
        // trimming.
        if(occ.getSubAbund() != null && !occ.getSubAbund().isEmpty()) {
            if(!hasSubjCount()) {
                return true;
            }
            return !occ.getSubAbund().equals(this.subjective);
        }
        else {
        if(hasSubjCount()) {
            return true;
        }
    }

        // Any null row count is compared as 0 here, through the getters.
        return getCoarseCount() != occ.getCoarse() || getMediumCount() != occ.getMedium() || getFineCount() != occ.getFine();
    }

    TaxonOccCountUpdate buildCountUpdate(TaxonOcc occ) {

        return new TaxonOccCountUpdate(occ, getCoarseCount(), getMediumCount(), getFineCount(), getSubOcc());
    }

    /**
     * @return true if the table row has a subjective counts
     */
    private boolean hasSubjCount() {
        return subjective != null && !subjective.trim().isEmpty();
    }

    private int getCoarseCount() {
        return coarse == null ? 0 : coarse;
    }

    private int getMediumCount() {
        return medium == null ? 0 : medium;
    }

    private int getFineCount() {
        return fine == null ? 0 : fine;
    }

    private String getSubOcc() {
        if(subjective == null || subjective.isEmpty()) {
            return null;
        }

        // A "+" is sent to the count update as null, the same as an empty subjective value.
        if("+".equals(subjective)) {
            return null;
        }

        return subjective;
    }

}
