package com.stratadata.model3.scheme;

public class UnitEWBoundary {
}
