package rensaza.chart;

/**
 * A listener to be notified of a Zoom event. 
 */
public interface ZoomListener {
	
	/**
	 * called when a Zoom event occurs
	 * @param visibleDataRange the visible data range.
	 */
	public void zoomChanged(float visibleDataRange);
}
