package rensaza.overlay;

/**
 * Sends updates of changes on the design controls.
 *
 */
public interface IOverlayDesignControlsListener {

	/**
	 * Indicates the user has confirmed the design.
	 */
	void okButtonClicked();

	void cancelButtonClicked();

	void showTaxonImagesChanged(boolean show);
	
	void removeSelectedClick();
	
	void autoArrangeClick();
	
	/**
	 * These choose whether new items are inserted by row or by column.
	 */
	void setInsertByRow();
	
	void setInsertByColumn();
}
