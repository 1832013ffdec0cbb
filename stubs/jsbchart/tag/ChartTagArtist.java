// Stand-in for the chart engine (jsbchart): plain placeholder of ChartTagArtist, keeps state, draws no real chart.
package jsbchart.tag;

public class ChartTagArtist {
}
