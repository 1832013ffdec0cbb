package com.stratadata.model3.event;

public enum EventContext {
}
