// Stand-in for the chart engine (jsbchart): plain placeholder of WellEnvelopeHelper, keeps state, draws no real chart.
package jsbchart.graphics.map;

public class WellEnvelopeHelper {
}
