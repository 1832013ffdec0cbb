package rensaza.overlay;

import java.awt.Rectangle;

/**
 * Defines the layout for a grid cell which does not have a taxon image.  Taxon
 * name is left aligned and the count displayed in a band below.
 *
 */
public class CellLayoutNoImage implements ICellLayout {
	private static final int TAXON_PADDING_LEFT = 6;
	private static final float COUNT_BAND_HEIGHT = 0.1f; //proportional height of the count band
	

	@Override
	public Rectangle getImageArea(Rectangle cell) {
		// Zero-sized so callers can treat every layout alike; the taxon area then spans the full
		// width.
		return new Rectangle(cell.x, cell.y, 0, 0);
	}

	@Override
	public Rectangle getTaxonArea(Rectangle cell) {
		Rectangle countBand = getCountArea(cell);
		// The taxon area fills everything above the count band, less the left padding.
		return new Rectangle(cell.x + TAXON_PADDING_LEFT, cell.y, cell.width - TAXON_PADDING_LEFT, cell.height - countBand.height);
	}

	/**
	 * Returns the count band.
	 */
	@Override
	public Rectangle getCountArea(Rectangle cell) {
		int countBandHeight = (int) (cell.height * COUNT_BAND_HEIGHT);
		return new Rectangle(cell.x, cell.y + cell.height - countBandHeight, cell.width, countBandHeight);
	}

}
