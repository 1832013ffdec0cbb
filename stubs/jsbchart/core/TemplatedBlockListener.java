// Stand-in for the chart engine (jsbchart): plain placeholder of TemplatedBlockListener, keeps state, draws no real chart.
package jsbchart.core;

public interface TemplatedBlockListener {
}
