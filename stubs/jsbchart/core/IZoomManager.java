// Stand-in for the chart engine (jsbchart): what the chart needs of a view's zoom.
package jsbchart.core;

public interface IZoomManager {

    float getZoom();
}
