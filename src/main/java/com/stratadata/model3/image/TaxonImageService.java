package com.stratadata.model3.image;

public interface TaxonImageService {
}
