// Stand-in for the chart engine (jsbchart): plain placeholder of UnknownPanelTypeException, keeps state, draws no real chart.
package jsbchart.core;

public class UnknownPanelTypeException extends Exception {

    public UnknownPanelTypeException(String message) {
        super(message);
    }
}
