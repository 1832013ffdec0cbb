package com.stratadata.model3.well.analysis;

public class SpeciesTypeService {
}
