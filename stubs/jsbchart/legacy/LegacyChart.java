// Stand-in for the chart engine (jsbchart): plain placeholder of LegacyChart, keeps state, draws no real chart.
package jsbchart.legacy;

public class LegacyChart {

    public static Object name;
    public static Object type;
    public static Object wellName;
}
