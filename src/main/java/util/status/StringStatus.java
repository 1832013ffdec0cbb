package util.status;

import java.awt.Color;

/**
 * A table cell value: text drawn in the colour of its merge status.
 */
public class StringStatus implements SbugsStatus, Comparable<Object> {

    private final String string;
    private final Color status;

    public StringStatus(String string, Color status) {
        this.string = string;
        this.status = status;
    }

    @Override
    public Color getStatus() {
        return status;
    }

    @Override
    public String statusString() {
        return toString();
    }

    @Override
    public String toString() {
        return string == null ? "" : string;
    }

    /**
     * Case-insensitive against the other value's text, so "abc" and "ABC" compare equal; a null
     * other compares as the word "null".
     */
    @Override
    public int compareTo(Object o) {
        // cells of a column may mix statuses with plain strings
        return toString().compareToIgnoreCase(String.valueOf(o));
    }
}
