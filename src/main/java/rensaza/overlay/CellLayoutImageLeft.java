package rensaza.overlay;

import java.awt.Rectangle;

/**
 * Defines the layout for a grid cell as having the taxon name and counts bands
 * to the right of the taxon image.
 *
 */
public class CellLayoutImageLeft implements ICellLayout {
	private static final int TAXON_PADDING_LEFT = 6;
	private static final float COUNT_HEIGHT_PERC = 0.1f;
	private static final float IMAGE_WIDTH_PERC = 0.5f;

	@Override
	public Rectangle getImageArea(Rectangle cell) {
		// Image takes the left half: a 201 px wide cell gives a 100 px image.
		int imageAreaWidth = (int) (cell.width * IMAGE_WIDTH_PERC);
		return new Rectangle(cell.x, cell.y, imageAreaWidth, cell.height);
	}

	@Override
	public Rectangle getTaxonArea(Rectangle cell) {
		// Taxon and count areas both sit to the right of the image, with the taxon above the count
		// band.
		int taxonAreaHeight = cell.height - getCountArea(cell).height;
		return new Rectangle(cell.x + getImageArea(cell).width + TAXON_PADDING_LEFT, cell.y,
				cell.width - TAXON_PADDING_LEFT - getImageArea(cell).width, taxonAreaHeight);
	}

	@Override
	public Rectangle getCountArea(Rectangle cell) {
		// Count band is a tenth of the height, truncated: 95 px gives 9 px.
		int countBandHeight = (int) (cell.height * COUNT_HEIGHT_PERC);
		return new Rectangle(cell.x + getImageArea(cell).width,
				cell.y + cell.height - countBandHeight, cell.width - getImageArea(cell).width,
				countBandHeight);
	}

}
