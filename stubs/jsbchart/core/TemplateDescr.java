// Stand-in for the chart engine (jsbchart): plain placeholder of TemplateDescr, keeps state, draws no real chart.
package jsbchart.core;

public interface TemplateDescr {
}
