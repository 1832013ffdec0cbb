// Stand-in for the chart engine (jsbchart): plain placeholder of LithologyPattern, keeps state, draws no real chart.
package jsbchart.core;

import java.util.List;
import jsbchart.graphics.SBGraphics;
import model3.Lithology;

public class LithologyPattern {

    public static Object draw(Lithology lithology, SBGraphics g, int x, int y, float width, float height, boolean monochrome, boolean noPattern) { return null; }
    public static void drawList(List liths, SBGraphics g, float x, float y, float width, float height, boolean monochrome, boolean drawOutline, boolean noPattern) {}
}
