package com.stratadata.model3.well.sample;

/**
 * What identifies a sample for matching: depths (metres), type and label.
 */
public interface SampleProperties {

    /**
     * Metres, null when unknown.
     */
    Double getTopDepth();

    Double getBaseDepth();

    SampleType getType();

    String getLabel();

    /** True when a top or base depth is known. */
    default boolean hasDepth() {
        // False only when both depths are null.
        return getTopDepth() != null || getBaseDepth() != null;
    }
}
