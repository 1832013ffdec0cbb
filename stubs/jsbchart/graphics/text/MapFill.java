// Stand-in for the chart engine (jsbchart): plain placeholder of MapFill, keeps state, draws no real chart.
package jsbchart.graphics.text;

public class MapFill {
}
