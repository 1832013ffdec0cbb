package util.status;

import java.awt.Color;

/**
 * A numeric table cell value drawn in the colour of its merge status. A null value shows empty.
 */
public class DoubleStatus implements SbugsStatus, Comparable<Object> {

    private final Double value;
    private final Color status;

    public DoubleStatus(Double value, Color status) {
        this.value = value;
        this.status = status;
    }

    public Double getDoubleValue() {
        return value;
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
        // Double.toString, so 3 shows as "3.0".
        return value == null ? "" : value.toString();
    }

    @Override
    public int compareTo(Object o) {
        // cells of a column may mix statuses with other values; empty cells sort first
        Double other = o instanceof DoubleStatus ? ((DoubleStatus) o).value
                : o instanceof Number ? Double.valueOf(((Number) o).doubleValue()) : null;
        // Nulls, including values that are neither DoubleStatus nor Number, sort before any
        // number: null vs 2.0 gives -1, 2.0 vs a string gives 1.
        if (value == null || other == null) {
            return value == null ? (other == null ? 0 : -1) : 1;
        }
        return value.compareTo(other);
    }
}
