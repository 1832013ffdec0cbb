package com.stratadata.model3.well.sample;

public enum SampleType {
}
