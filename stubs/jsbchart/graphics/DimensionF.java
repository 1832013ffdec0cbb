// Stand-in for the chart engine (jsbchart): plain placeholder of DimensionF, keeps state, draws no real chart.
package jsbchart.graphics;

public class DimensionF {
}
