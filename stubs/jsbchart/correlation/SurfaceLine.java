// Stand-in for the chart engine (jsbchart): a correlation line joining a surface.
package jsbchart.correlation;

import model3.Surface;

public class SurfaceLine extends CorrelationLine {

    public SurfaceLine(Surface surface, CorrLineStyle style) {
        super(surface, CorrelationType.SURFACE, style);
    }

    @Override
    public Surface getObject() {
        return (Surface) super.getObject();
    }
}
