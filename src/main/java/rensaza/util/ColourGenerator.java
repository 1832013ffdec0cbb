/*
 * Builds a palette of evenly spaced pastel hues, one colour per requested slot.
 */
package rensaza.util;

import java.awt.Color;

public class ColourGenerator {

    public static Color[] generateColours(int size) {
        Color[] colours = new Color[size];
        // For size 4, hues are 0, 0.25, 0.5 and 0.75, so hue 1.0, which repeats red, is never
        // reached.
        float factor = 1.0f / size;
        for (int i = 0; i < size; i++) {
            colours[i] = new Color(Color.HSBtoRGB(i * factor, 0.4f, 0.9f));
        }
        return colours;
    }
}
