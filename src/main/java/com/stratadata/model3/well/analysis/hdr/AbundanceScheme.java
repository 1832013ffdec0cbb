package com.stratadata.model3.well.analysis.hdr;

public interface AbundanceScheme {
}
