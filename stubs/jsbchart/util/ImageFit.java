// Stand-in for the chart engine (jsbchart): plain placeholder of ImageFit, keeps state, draws no real chart.
package jsbchart.util;

public enum ImageFit {
    ;
}
