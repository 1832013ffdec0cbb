// Stand-in for the chart engine (jsbchart): plain placeholder of SBShapeFileException, keeps state, draws no real chart.
package jsbchart.panel.spatial;

public class SBShapeFileException extends Exception {

    public SBShapeFileException(String message) {
        super(message);
    }
}
