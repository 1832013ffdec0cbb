// Stand-in for the chart engine (jsbchart): plain placeholder of CorrelationTemplate, keeps state, draws no real chart.
package jsbchart.correlation;

public class CorrelationTemplate {
}
