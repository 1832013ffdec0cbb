package com.stratadata.util.delete;

import java.util.List;

/**
 * The records that refer to an item and stop its deletion, grouped by kind.
 *
 * @param relatedRecords one entry a kind of related record
 */
public record RelatedRecordInfo(List<RelatedRecords> relatedRecords) {

    /**
     * A kind of related record and how many there are.
     *
     * @param description what the records are, e.g. "well occurrences"
     * @param count how many
     */
    public record RelatedRecords(String description, int count) {

        @Override
        public String toString() {
            // Count first, so the message reads e.g. "3 well occurrences".
            return count + " " + description;
        }
    }
}
