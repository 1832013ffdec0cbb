// Stand-in for the chart engine (jsbchart): plain placeholder of BlockTemplateMerge, keeps state, draws no real chart.
package jsbchart.core.process;

public class BlockTemplateMerge {
}
