// Stand-in for the chart engine (jsbchart): plain placeholder of ColourScale, keeps state, draws no real chart.
package jsbchart.util.colour;

public class ColourScale {
}
