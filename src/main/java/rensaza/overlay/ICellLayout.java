package rensaza.overlay;

import java.awt.Rectangle;

/**
 * Defines the structure of a grid cell containing image, taxon name and count data.
 *
 */
public interface ICellLayout {

	/**
	 * Returns the area to draw the taxon image within the cell.  This should fit inside the
	 * cell area provided.
	 */
	Rectangle getImageArea(Rectangle cell);

	/**
	 * Returns the area to draw the taxon name within the cell.  This should fit inside the cell
	 * area provided.
	 */
	Rectangle getTaxonArea(Rectangle cell);

	/**
	 * Returns the area to draw the count within the cell.  This should fit inside the cell area
	 * provided.
	 */
	Rectangle getCountArea(Rectangle cell);
	
}
