/*
 * Ties a taxon image set to the well, sample and analysis record of one occurrence, and answers
 * getAnalysisID from that record instead of the parent's empty answer.
 */
package com.stratadata.model3.image;

import java.util.Optional;
import model3.Sample;
import model3.Smpdtl;
import model3.Well;

/** The image set of an occurrence of a taxon in an analysis of a well's sample. */
public class OccurrenceImage extends TaxonImageSet {

    /**
     * Any of these three may be null: the database service passes them as null when the well
     * cannot be opened or no sample or analysis matches.
     */
    private final Well well;
    private final Sample sample;
    private final Smpdtl smpdtl;

    public OccurrenceImage(int imageSetID, int specID, Well well, Sample sample, Smpdtl smpdtl, boolean type) {
        super(imageSetID, specID, type);
        this.well = well;
        this.sample = sample;
        this.smpdtl = smpdtl;
    }

    public Well getWell() {
        return well;
    }

    public Sample getSample() {
        return sample;
    }

    public Smpdtl getSmpdtl() {
        return smpdtl;
    }

    @Override
    public Optional<Integer> getAnalysisID() {
        // Empty when no Smpdtl was found.
        return smpdtl == null ? Optional.empty() : Optional.of(smpdtl.getAnalyID());
    }
}
