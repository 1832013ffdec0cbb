package com.stratadata.util.depth;

public enum DepthUnits {
}
