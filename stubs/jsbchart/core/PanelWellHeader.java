// Stand-in for the chart engine (jsbchart): the chart's header panel settings (which well details are shown), kept as given.
package jsbchart.core;

import jsbchart.util.FieldCodec;

public class PanelWellHeader {

    public enum HeaderStyle {
        WELL, FREE;
    }

    public enum Orientation {
        TOP, BOTTOM, LEFT, RIGHT, LEFT_ABOVE, RIGHT_ABOVE, RIGHT_BELOW;
    }

    public enum WellNameDisplay {
        NORMAL, ALTERNATIVE, CONCAT, BOTH;
    }

    public HeaderStyle style = HeaderStyle.WELL;
    public Orientation orientation = Orientation.TOP;
    public WellNameDisplay wellNameDisplay = WellNameDisplay.NORMAL;
    public float height = 20f;
    public String title = "";
    public String author = "";
    public String enclosure = "";
    public boolean border = true;
    public boolean centreName;
    public boolean decimalLocation;
    public boolean clientName;
    public boolean comments;
    public boolean depthInterval;
    public boolean location;
    public boolean logo;
    public boolean operator;
    public boolean scale;
    public boolean spud;
    public boolean td;
    public boolean templDate;
    public boolean templDescr;
    public boolean templName;
    public boolean wellCode;
    public boolean wellListName;

    public PanelWellHeader() {
    }

    /** Reads settings written by toString. */
    public PanelWellHeader(String header) {
        FieldCodec.decode(this, header);
    }

    @Override
    public String toString() {
        return FieldCodec.encode(this);
    }
}
