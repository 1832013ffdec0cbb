package util;

import java.awt.Color;

/**
 * Colour helpers.
 */
public class ColourUtils {

    private ColourUtils() {
    }

    /** @return the colour moved towards white by the fraction (0 = same, 1 = white) */
    public static Color getLighterColour(Color c, float fraction) {
        int r = c.getRed() + Math.round((255 - c.getRed()) * fraction);
        int g = c.getGreen() + Math.round((255 - c.getGreen()) * fraction);
        int b = c.getBlue() + Math.round((255 - c.getBlue()) * fraction);
        // The min only matters for fractions above 1; with 0.5, red 55 becomes 55 + 100 = 155.
        return new Color(Math.min(255, r), Math.min(255, g), Math.min(255, b), c.getAlpha());
    }
}
