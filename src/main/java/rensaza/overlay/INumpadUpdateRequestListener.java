package rensaza.overlay;

/**
 * Handles values requested from the numpad for entering data over the plate
 *
 */
public interface INumpadUpdateRequestListener {

    /**Called when the user has clicked on a number in the numpad. */
    void requestUpdate(int value);
}
