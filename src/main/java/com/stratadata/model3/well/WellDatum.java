package com.stratadata.model3.well;

public enum WellDatum {
}
