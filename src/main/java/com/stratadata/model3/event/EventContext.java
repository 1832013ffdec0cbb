package com.stratadata.model3.event;

/**
 * Where an event's name is shown: in a well (its occurrence in a section) or in a scheme.
 */
public enum EventContext {
    /**
     * Picks the wording of EventType.toStringStandalone: Top/Base or Youngest/Oldest.
     */
    WELL,
    SCHEME
}
