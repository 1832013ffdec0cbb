/*
 * Callback with no arguments or result, so an implementer must fetch any new state itself.
 */
package rensaza.chart;

public interface MapUpdateListner {
    void onMapUpdate();
}
