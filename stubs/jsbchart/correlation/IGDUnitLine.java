// Stand-in for the chart engine (jsbchart): a correlation line joining a scheme unit's boundary.
package jsbchart.correlation;

import model3.IGDUnitBase;

public class IGDUnitLine extends CorrelationLine {

    public IGDUnitLine(IGDUnitBase unit, Object boundaryType, CorrLineStyle style) {
        super(unit, boundaryType, style);
    }

    @Override
    public IGDUnitBase getObject() {
        return (IGDUnitBase) super.getObject();
    }
}
