// Stand-in for the chart engine (jsbchart): the shape attribute whose values label a map layer, with its font size.
package jsbchart.panel.spatial;

import jsbchart.core.ChartProperties;

public class MapLabelAttribute {

    private final String attributeName;
    private final ChartProperties.FontSizeExtended fontSize;

    public MapLabelAttribute(String attributeName, ChartProperties.FontSizeExtended fontSize) {
        this.attributeName = attributeName;
        this.fontSize = fontSize;
    }

    public String getAttributeName() {
        return attributeName;
    }

    public ChartProperties.FontSizeExtended getFontSize() {
        return fontSize;
    }

    @Override
    public String toString() {
        return attributeName;
    }
}
