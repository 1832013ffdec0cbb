// Stand-in for the chart engine (jsbchart): plain placeholder of BlockType, keeps state, draws no real chart.
package jsbchart.block;

public enum BlockType {
    ;
}
