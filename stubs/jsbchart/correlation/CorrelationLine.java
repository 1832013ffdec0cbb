// Stand-in for the chart engine (jsbchart): one line of a correlation, joining an object (event, surface, unit) across blocks.
package jsbchart.correlation;

public class CorrelationLine {

    private final Object object;
    private final Object objectType;
    private CorrLineStyle style;
    private boolean datum;

    public CorrelationLine(Object object, Object objectType, CorrLineStyle style) {
        this.object = object;
        this.objectType = objectType;
        this.style = style;
    }

    public Object getObject() {
        return object;
    }

    public Object getObjectType() {
        return objectType;
    }

    public CorrLineStyle getStyle() {
        return style;
    }

    public void setStyle(CorrLineStyle style) {
        this.style = style;
    }

    public boolean isDatum() {
        return datum;
    }

    public void setDatum(boolean datum) {
        this.datum = datum;
    }

    @Override
    public String toString() {
        return String.valueOf(object);
    }
}
