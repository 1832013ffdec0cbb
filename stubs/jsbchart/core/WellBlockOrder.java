// Stand-in for the chart engine (jsbchart): plain placeholder of WellBlockOrder, keeps state, draws no real chart.
package jsbchart.core;

public enum WellBlockOrder {
    ;
}
