// Stand-in for the chart engine (jsbchart): plain placeholder of ChartNameHelper, keeps state, draws no real chart.
package jsbchart.core;

public class ChartNameHelper {
}
