package com.stratadata.model3.well.analysis;

/** A sub-type of occurrence (row of SPECIESTYPE), e.g. a morphotype or a life stage. */
public record SpeciesType(int specTypeID, String description) {

    /**
     * Lists and combo boxes show the description text.
     */
    @Override
    public String toString() {
        return description;
    }
}
