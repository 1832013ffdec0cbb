package com.stratadata.util.depth;

public class DepthUtils {
}
