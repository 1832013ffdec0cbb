// Stand-in for the chart engine (jsbchart): plain placeholder of LithologyPattern, keeps state, draws no real chart.
package jsbchart.core;

import java.util.List;
import jsbchart.graphics.SBGraphics;
import model3.Lithology;

public class LithologyPattern {

    public static Object draw(Lithology a0, SBGraphics a1, int a2, int a3, float a4, float a5, boolean a6, boolean a7) { return null; }
    public static void drawList(List a0, SBGraphics a1, float a2, float a3, float a4, float a5, boolean a6, boolean a7, boolean a8) {}
}
