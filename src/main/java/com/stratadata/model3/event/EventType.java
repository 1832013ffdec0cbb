package com.stratadata.model3.event;

public enum EventType {
    TOP, BASE, SINGLE
}
