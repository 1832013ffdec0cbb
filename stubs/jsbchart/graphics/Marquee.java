// Stand-in for the chart engine (jsbchart): plain placeholder of Marquee, keeps state, draws no real chart.
package jsbchart.graphics;

public class Marquee {
}
