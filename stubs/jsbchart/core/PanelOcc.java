// Stand-in for the chart engine (jsbchart): plain placeholder of PanelOcc, keeps state, draws no real chart.
package jsbchart.core;

public class PanelOcc {
}
