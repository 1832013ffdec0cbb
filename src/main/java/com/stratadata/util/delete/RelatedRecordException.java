package com.stratadata.util.delete;

/**
 * Thrown when an item cannot be deleted because other records refer to it.
 */
public class RelatedRecordException extends Exception {

    private final RelatedRecordInfo relatedRecordInfo;

    public RelatedRecordException(RelatedRecordInfo relatedRecordInfo) {
        // The message lists each group through its toString, e.g. "Related records exist: [3 well
        // occurrences]". A null info throws here.
        super("Related records exist: " + relatedRecordInfo.relatedRecords());
        this.relatedRecordInfo = relatedRecordInfo;
    }

    public RelatedRecordInfo getRelatedRecordInfo() {
        return relatedRecordInfo;
    }
}
