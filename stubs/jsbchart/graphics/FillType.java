// Stand-in for the chart engine (jsbchart): plain placeholder of FillType, keeps state, draws no real chart.
package jsbchart.graphics;

public enum FillType {
    ;
}
