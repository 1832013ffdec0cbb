package rensaza.overlay;

/**
 * Handles changes to the display of the numpad for entering data over the plate
 *
 */
public interface INumpadDisplayChangedListener {

	/** Called when the numpad is shown or hidden. */
	void numpadDisplayChanged(boolean shown);
}
