// Stand-in for the chart engine (jsbchart): plain placeholder of CompassDirection, keeps state, draws no real chart.
package jsbchart.util;

public enum CompassDirection {
    ;
}
