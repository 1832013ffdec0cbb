/*
 * Null-safe comparators for sorting: a null orders before any non-null value and two nulls tie,
 * while strings are compared by their lower-cased forms.
 */
package util;

/**
 * Null-safe comparisons for sorting; null sorts first.
 */
public class CompareUtils {

    private CompareUtils() {
    }

    /** Compares strings ignoring case. */
    public static int compareToStringAsLower(String a, String b) {
        if (a == null || b == null) {
            // For example, (null, "a") gives -1, ("a", null) gives 1 and (null, null) gives 0.
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return a.toLowerCase().compareTo(b.toLowerCase());
    }

    public static int compareNullableDoubles(Double a, Double b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return a.compareTo(b);
    }
}
