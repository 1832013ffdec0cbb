package com.stratadata.model3.well.analysis;

public enum Situation {
}
