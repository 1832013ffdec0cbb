package com.stratadata.model3.taxon.process;

public class SynonymyUpdate {
}
