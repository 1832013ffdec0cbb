// Stand-in for the chart engine (jsbchart): plain placeholder of HorizontalAlignment, keeps state, draws no real chart.
package jsbchart.graphics.text;

public enum HorizontalAlignment {
    ;
}
