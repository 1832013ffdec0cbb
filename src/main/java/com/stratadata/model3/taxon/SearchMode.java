package com.stratadata.model3.taxon;

/**
 * How a taxon or genus template is matched: LOOKUP by exact names, SEARCH with SQL wildcards
 * (% and _) in the names, SOUNDEX by the sound of the names.
 */
public enum SearchMode {
    /**
     * In GenusService only LOOKUP also compares the qualifiers.
     */
    LOOKUP,
    SEARCH,
    SOUNDEX
}
