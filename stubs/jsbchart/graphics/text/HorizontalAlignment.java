// Stand-in for the chart engine (jsbchart): horizontal alignment of a text label.
package jsbchart.graphics.text;

public enum HorizontalAlignment {
    LEFT, CENTER, RIGHT;

    public static Object Centre;
}
