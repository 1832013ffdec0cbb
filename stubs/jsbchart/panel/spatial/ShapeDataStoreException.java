// Stand-in for the chart engine (jsbchart): plain placeholder of ShapeDataStoreException, keeps state, draws no real chart.
package jsbchart.panel.spatial;

public class ShapeDataStoreException extends Exception {

    public ShapeDataStoreException(String message) {
        super(message);
    }

    public ShapeDataStoreException(String message, Throwable cause) {
        super(message, cause);
    }
}
