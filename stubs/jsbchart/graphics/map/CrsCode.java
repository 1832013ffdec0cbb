// Stand-in for the chart engine (jsbchart): plain placeholder of CrsCode, keeps state, draws no real chart.
package jsbchart.graphics.map;

public enum CrsCode {
    WGS84, MERCATOR;
}
