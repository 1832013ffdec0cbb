// Stand-in for the chart engine (jsbchart): plain placeholder of ShapeStoreService, keeps state, draws no real chart.
package jsbchart.panel.spatial;

public class ShapeStoreService {
}
