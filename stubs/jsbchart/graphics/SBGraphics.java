// Stand-in for the chart engine (jsbchart): plain placeholder of SBGraphics, keeps state, draws no real chart.
package jsbchart.graphics;

public class SBGraphics {
}
