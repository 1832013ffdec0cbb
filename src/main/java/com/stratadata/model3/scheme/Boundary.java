package com.stratadata.model3.scheme;

public enum Boundary {
    CONF, PROB, POSS, UNCF, QUNCF, FAULT, QFAULT, RFAULT
}
