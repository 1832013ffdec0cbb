// Stand-in for the chart engine (jsbchart): a colour scale, colours for values in order.
package jsbchart.util.colour;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public class ColourScale {

    /** A value and the colour drawn from it upward. */
    public record ValueColour(float value, Color colour) {
    }

    private final List<ValueColour> scale = new ArrayList<>();

    public ColourScale() {
    }

    public ColourScale(List<ValueColour> entries) {
        scale.addAll(entries);
        scale.sort((a, b) -> Float.compare(a.value(), b.value()));
    }

    public List<ValueColour> getScale() {
        return scale;
    }

    /** The colour of a value: that of the highest entry not above it, or null below the first. */
    public Color getColour(float value) {
        Color c = null;
        for (ValueColour vc : scale) {
            if (vc.value() <= value) {
                c = vc.colour();
            }
        }
        return c;
    }
}
