package util;

/**
 * Marks table columns of float values that may be negative, so they get an editor that accepts a
 * sign.
 */
public class NegativeFloat {

    /**
     * Only the class object is used, as a column type marker; it is never instantiated.
     */
    private NegativeFloat() {
    }
}
