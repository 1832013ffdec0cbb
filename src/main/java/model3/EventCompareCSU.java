package model3;

import java.util.Comparator;

/**
 * Orders standard events (or their builders) by position (CSU or age), ascending or descending,
 * then by name.
 */
public class EventCompareCSU implements Comparator<Object> {

    private final boolean ascending;

    public EventCompareCSU(boolean ascending) {
        this.ascending = ascending;
    }

    private static double csu(Object o) {
        // Anything that is not an event is cast to a builder, so any other object throws
        // ClassCastException.
        return o instanceof CompositeStandardEvent e ? e.getCSU() : ((CompositeStandardEvent.Builder) o).getCSU();
    }

    @Override
    public int compare(Object a, Object b) {
        int c = Double.compare(csu(a), csu(b));
        if (c == 0) {
            // Equal positions fall back to name order, which stays ascending either way.
            return a.toString().compareToIgnoreCase(b.toString());
        }
        return ascending ? c : -c;
    }
}
