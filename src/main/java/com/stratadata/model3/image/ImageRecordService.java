package com.stratadata.model3.image;

import java.util.List;

/** The image records of a database's image sets. */
public interface ImageRecordService {

    /** The records of set imageSetID in order (a list that may be changed). */
    List<ImageRecord> getImageRecords(int imageSetID);

    /** The record of image imageID, or null. */
    ImageRecord getImageRecord(int imageID);

    /**
     * Stores the set imageSetID (a new set when 0 or less) with records in this order; records
     * not yet stored (ID 0 or less) are stored with the data loader gives for them. Returns the ID
     * of the set.
     */
    int storeImageSet(int imageSetID, List<ImageRecord> records, ImageLoader loader);

    /**
     * In the database implementation the caption belongs to the image row, so every set holding
     * that image shows the change.
     */
    void updateCaption(int imageSetID, int imageID, String caption);

    /** Deletes set imageSetID and its images. */
    void deleteImageRecords(int imageSetID);
}
