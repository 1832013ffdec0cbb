package com.stratadata.model3.taxon;

public class Genus {
}
