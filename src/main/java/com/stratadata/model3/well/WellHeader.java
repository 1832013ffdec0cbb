package com.stratadata.model3.well;

public class WellHeader {
}
