// Stand-in for the chart engine (jsbchart): plain placeholder of GraticuleLayer, keeps state, draws no real chart.
package jsbchart.panel.spatial;

public class GraticuleLayer {
}
