// Stand-in for the chart engine (jsbchart): plain placeholder of Correlation, keeps state, draws no real chart.
package jsbchart.correlation;

public class Correlation {
}
