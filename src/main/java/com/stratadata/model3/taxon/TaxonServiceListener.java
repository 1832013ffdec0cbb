package com.stratadata.model3.taxon;

public interface TaxonServiceListener {
}
