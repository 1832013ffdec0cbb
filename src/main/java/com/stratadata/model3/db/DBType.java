package com.stratadata.model3.db;

public enum DBType {
}
