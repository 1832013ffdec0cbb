package rensaza.overlay;

/**
 * Sends updates of changes on the sample overlay controls.
 *
 */
public interface IOverlayControlsListener {

	/**
	 * Indicates the user has toggled the design mode.
	 */
	public void onDesignToggle();
	
	/**
	 * Indicates the user has toggled whether images should be shown or not.
	 *
	 * @param showImages true if images should be shown, false if only taxon names and counts should
	 * be shown
	 */
	public void imagesDisplayChanged(boolean showImages);
	
	/** Indicates the user has pressed the enter key, or closed the numpad. */
	public void onEnterPressed();
	
	/**
	 * Indicates the numpad has been shown or hidden.
	 */
	public void numpadDisplayChanged(boolean shown);
}
