// Stand-in for the chart engine (jsbchart): plain placeholder of LogInfo, keeps state, draws no real chart.
package jsbchart.util;

public class LogInfo {
}
