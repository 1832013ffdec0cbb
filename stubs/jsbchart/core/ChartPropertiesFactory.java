// Stand-in for the chart engine (jsbchart): plain placeholder of ChartPropertiesFactory, keeps state, draws no real chart.
package jsbchart.core;

public class ChartPropertiesFactory {
}
