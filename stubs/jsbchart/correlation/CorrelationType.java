// Stand-in for the chart engine (jsbchart): plain placeholder of CorrelationType, keeps state, draws no real chart.
package jsbchart.correlation;

public enum CorrelationType {
    ;
}
