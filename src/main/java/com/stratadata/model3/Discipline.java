package com.stratadata.model3;

public enum Discipline {
}
