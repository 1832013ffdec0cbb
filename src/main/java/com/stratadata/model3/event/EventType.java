package com.stratadata.model3.event;

/**
 * Type of a well or standard event: the top (highest occurrence), base (lowest occurrence) or a
 * single-level event. Stored as one character.
 */
public enum EventType {
    /**
     * The characters must stay distinct and upper case, since getType upper-cases its input and
     * returns the first match.
     */
    TOP('T'), BASE('B'), SINGLE('S');

    private final char c;

    EventType(char c) {
        this.c = c;
    }

    /**
     * The type's name on its own: in wells Top, Base or Single; in schemes (time) Youngest, Oldest
     * or Single.
     */
    public String toStringStandalone(EventContext context) {
        switch (this) {
            case TOP:
                return context == EventContext.SCHEME ? "Youngest" : "Top";
            case BASE:
                return context == EventContext.SCHEME ? "Oldest" : "Base";
            // SINGLE gives "Single" in either context.
            default:
                return "Single";
        }
    }

    public char getChar() {
        return c;
    }

    /** Type of a stored character; null for an unknown one. */
    public static EventType getType(char c) {
        for (EventType t : values()) {
            if (t.c == Character.toUpperCase(c)) {
                return t;
            }
        }
        return null;
    }
}
