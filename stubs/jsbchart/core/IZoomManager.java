// Stand-in for the chart engine (jsbchart): plain placeholder of IZoomManager, keeps state, draws no real chart.
package jsbchart.core;

public interface IZoomManager {
}
