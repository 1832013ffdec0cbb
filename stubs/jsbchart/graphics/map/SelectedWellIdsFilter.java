// Stand-in for the chart engine (jsbchart): plain placeholder of SelectedWellIdsFilter, keeps state, draws no real chart.
package jsbchart.graphics.map;

public class SelectedWellIdsFilter {
}
