// Stand-in for the chart engine (jsbchart): plain placeholder of ChartFactory, keeps state, draws no real chart.
package jsbchart.core;

public class ChartFactory {
}
