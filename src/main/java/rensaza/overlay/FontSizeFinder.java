package rensaza.overlay;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;

/**
 * Binary search to find the maximum allowable font size for a piece of text.
 * 
 */
public class FontSizeFinder {
	private final String fontName;
	private final int fontStyle;

	public FontSizeFinder(String fontName, int fontStyle) {
		this.fontName = fontName;
		this.fontStyle = fontStyle;
	}

	/**
	 * Finds the maximum font size that allows the given text to fit on a single line in the given
	 * area. The graphics object is required to be able to measure the fonts.
	 */
	public int findFontSize(Graphics2D g, String text, Dimension area, int maxFontSize) {
		// get the size of the string at the max font size
		Font maxSizeFont = getFont(maxFontSize);
		Dimension areaNeeded = calculateTextDimension(g, text, maxSizeFont);

		// The max size is tried first so text that already fits needs no search.
		if (fitsInsize(areaNeeded, area)) {
			return maxFontSize;
		}

		// If not, will need to make the font smaller and repeat the
		// calculation...

		// Binary search for a suitable font size
		int step = Math.max(1, maxFontSize / 2);
		boolean fits = false;
		int testSize = maxFontSize;
		int sizeThatFits = 0;
		// Eight passes bound the cost; the result is the last size that fit, not necessarily the
		// largest, and 0 if none fit.
		for (int i = 0; i < 8; i++) {
			// Adjust the test size
			if (fits) {
				// Increase size
				testSize += step;
			} else {
				// Decrease size
				testSize -= step;
			}

			// Test how much space we need to use for this font size
			Font f = getFont(testSize);
			Dimension testArea = calculateTextDimension(g, text, f);

			fits = fitsInsize(testArea, area);
			step = Math.max(1, step / 2);

			if (fits) {
				sizeThatFits = testSize;
			}
		}
		return sizeThatFits;
	}

	/** Returns true if the provided area fits inside the second area. */
	private boolean fitsInsize(Dimension a, Dimension b) {
		// Strict comparison: text exactly as wide as the area does not fit.
		return a.getWidth() < b.getWidth() && a.getHeight() < b.getHeight();
	}

	/** Calculates the area needed for a font to fit the given string. */
	public Dimension calculateTextDimension(Graphics2D g, String string, Font f) {
		FontMetrics fm = g.getFontMetrics(f);
		int width = fm.stringWidth(string);
		int height = fm.getHeight();
		return new Dimension(width, height);
	}

	private Font getFont(int size) {
		return new Font(fontName, fontStyle, size);
	}
}
