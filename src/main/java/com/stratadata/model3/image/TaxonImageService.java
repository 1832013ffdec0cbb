package com.stratadata.model3.image;

import java.util.List;

/** The image sets of taxa: sets of the taxon itself (one may be its type) and of its occurrences. */
public interface TaxonImageService {

    /** Told when the image sets of a taxon change. */
    interface TaxonImageListener {
        /**
         * specID is the taxon whose image sets changed.
         */
        void imagesForTaxonUpdated(int specID);
    }

    void addListener(TaxonImageListener listener);

    /**
     * Calls imagesForTaxonUpdated(specID) on every registered listener.
     */
    void notifyListeners(int specID);

    /** The image sets of taxon specID: its own first, then those of its occurrences. */
    List<TaxonImageSet> getImages(int specID);

    /** The set imageSetID as a taxon or occurrence image set, or null when no taxon holds it. */
    TaxonImageSet getTaxonImageSet(int imageSetID);

    /** ID of the type image set of taxon specID, 0 when it has none. */
    int getTypeImageSetID(int specID);

    /**
     * True when taxon specID has a type image set.
     */
    boolean hasTypeImage(int specID);

    /** Attaches an image set to taxon specID. */
    void addTaxonImageSet(int specID, TaxonImageSet imageSet);

    /** Makes imageSet the type set of taxon specID (isType) or an ordinary one. */
    void setTaxonImageSetType(int specID, TaxonImageSet imageSet, boolean isType);

    /** Reads the type image sets of all taxa at once, for many look-ups to come. */
    void preLoadTypeImageCache();
}
