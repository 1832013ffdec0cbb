// Stand-in for the chart engine (jsbchart): plain placeholder of SBGraphicsConverter, keeps state, draws no real chart.
package jsbchart.graphics;

public class SBGraphicsConverter {
}
