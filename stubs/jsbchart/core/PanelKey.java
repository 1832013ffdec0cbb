// Stand-in for the chart engine (jsbchart): the chart's key (legend) panel settings, kept as given.
package jsbchart.core;

import jsbchart.util.FieldCodec;

public class PanelKey {

    public enum Orientation {
        TOP, BOTTOM, LEFT, RIGHT;
    }

    public Orientation orientation = Orientation.BOTTOM;
    public float height = 20f;
    public float separatorWidth;
    public boolean border = true;
    public boolean abnSchemes;
    public boolean bndKey;
    public boolean categories;
    public boolean correlationLines;
    public boolean envSchemes;
    public boolean lithBase;
    public boolean lithQual;
    public boolean sampling;
    public boolean text;
    public boolean txGroups;

    public PanelKey() {
    }

    /** Reads settings written by toString. */
    public PanelKey(String key) {
        FieldCodec.decode(this, key);
    }

    @Override
    public String toString() {
        return FieldCodec.encode(this);
    }
}
