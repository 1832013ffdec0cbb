/*
 * Splits a cell vertically at full width: the image fills the top 70% of the height, the count
 * band the bottom 10%, and the taxon name the strip between them.
 */
package rensaza.overlay;

import java.awt.Rectangle;

/**
 * Defines the layout for a grid cell as having the taxon name and counts bands
 * below the taxon image.
 *
 */
public class CellLayoutImageTop implements ICellLayout {
	private static final int TAXON_PADDING_LEFT = 0;
	private static final float COUNT_HEIGHT_PERC = 0.1f;
	private static final float IMAGE_HEIGHT_PERC = 0.7f;

	@Override
	public Rectangle getImageArea(Rectangle cell) {
		int imageAreaHeight = (int) (cell.height * IMAGE_HEIGHT_PERC);
		return new Rectangle(cell.x, cell.y, cell.width, imageAreaHeight);
	}

	@Override
	public Rectangle getTaxonArea(Rectangle cell) {
		// Taxon height is whatever the truncated image and count heights leave; for a height of 25
		// the image is 17, the count 2 and the taxon 6.
		return new Rectangle(cell.x + TAXON_PADDING_LEFT, cell.y + getImageArea(cell).height,
				cell.width - TAXON_PADDING_LEFT,
				cell.height - getCountArea(cell).height - getImageArea(cell).height);
	}

	@Override
	public Rectangle getCountArea(Rectangle cell) {
		int countBandHeight = (int) (cell.height * COUNT_HEIGHT_PERC);
		return new Rectangle(cell.x, cell.y + cell.height - countBandHeight, cell.width,
				countBandHeight);
	}

}
