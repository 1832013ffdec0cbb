// Stand-in for the chart engine (jsbchart): names for charts made from a template for a well.
package jsbchart.core;

import model3.Well;

public final class ChartNameHelper {

    private ChartNameHelper() {
    }

    /** "template name - well name" (the template name alone without a well). */
    public static String getChartName(ChartTemplateBase template, Well well) {
        String t = template == null ? "" : template.getName();
        return well == null ? t : t + " - " + well.getWellName();
    }
}
