package com.stratadata.model3.image;

import java.util.Optional;

/** An image set attached to a taxon (TAXONIMAGE), possibly its type image set. */
public class TaxonImageSet extends ImageSet {

    private final int specID;
    /**
     * The flag changes only within this package, through setType().
     */
    private boolean type;

    /**
     * Equality comes from ImageSet (ID and class), so specID and type play no part in it.
     */
    public TaxonImageSet(int imageSetID, int specID, boolean type) {
        super(imageSetID);
        this.specID = specID;
        this.type = type;
    }

    public int getSpecID() {
        return specID;
    }

    public boolean isType() {
        return type;
    }

    /**
     * The flag is set here only; storing it is up to TaxonImageService.setTaxonImageSetType.
     */
    void setType(boolean type) {
        this.type = type;
    }

    /** The analysis the images were taken in; empty for images of the taxon itself. */
    public Optional<Integer> getAnalysisID() {
        return Optional.empty();
    }
}
