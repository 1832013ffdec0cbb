// Stand-in for the chart engine (jsbchart): plain placeholder of ShapeDataStoreProvider, keeps state, draws no real chart.
package jsbchart.panel.spatial;

public class ShapeDataStoreProvider {
}
