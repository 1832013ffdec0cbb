package com.stratadata.model3.scheme;

public enum Confidence {
}
