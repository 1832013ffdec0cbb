package model3.wellinterp;

/**
 * An item of a well's interpretation shown as a table row (sequence picks, faults).
 */
public interface InterpItem {
}
