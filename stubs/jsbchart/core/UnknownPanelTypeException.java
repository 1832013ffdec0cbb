// Stand-in for the chart engine (jsbchart): thrown when a stored panel type is not known.
package jsbchart.core;

public class UnknownPanelTypeException extends Exception {

    private final String panelTypeString;

    public UnknownPanelTypeException(String panelTypeString) {
        super("Unknown panel type " + panelTypeString);
        this.panelTypeString = panelTypeString;
    }

    public String getPanelTypeString() {
        return panelTypeString;
    }
}
