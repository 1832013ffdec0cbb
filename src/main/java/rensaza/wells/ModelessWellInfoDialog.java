package rensaza.wells;

import model3.Well;

/**
 * Minimal interface for Java dialogs with some of the common methods.
 */
public interface ModelessWellInfoDialog {
	/** Get shared Well. */
	Well getWell();

	// Methods normally supplied by the implementing Swing window.....
	
	default void testMaster() {}
	
	/** Indicate whether or not a Swing container is visible on the screen.*/
	default boolean isVisible() { return isVisible();}
	
	/** Show or hide dialog on screen. */
	default void setVisible(boolean b) { setVisible(b);}
	
	/** Release all of the native screen resources used by this Window, its subcomponents, and all of its owned children.*/
	default void dispose() { dispose();}
	
	/** Move the component to a new location. */
	default void setLocation(int x, int y) { setLocation(x, y); };
}
