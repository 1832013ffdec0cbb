// Stand-in for the chart engine (jsbchart): plain placeholder of CorrelationScope, keeps state, draws no real chart.
package jsbchart.correlation;

public enum CorrelationScope {
    SINGLE;
}
