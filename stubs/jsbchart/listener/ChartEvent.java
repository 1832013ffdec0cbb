// Stand-in for the chart engine (jsbchart): what changed in a chart node (data, properties, or a soft change needing a repaint).
package jsbchart.listener;

public class ChartEvent {

    public enum Kind {
        DATA_CHANGE, PROPERTY_CHANGE, SOFT_CHANGE;
    }

    private final Kind kind;
    private final Object source;

    public ChartEvent(Kind kind, Object source) {
        this.kind = kind;
        this.source = source;
    }

    public static ChartEvent createDataChangeChartEvent(Object source) {
        return new ChartEvent(Kind.DATA_CHANGE, source);
    }

    public static ChartEvent createPropertyChangeChartEvent(Object source) {
        return new ChartEvent(Kind.PROPERTY_CHANGE, source);
    }

    public static ChartEvent createSoftChangeChartEvent(Object source) {
        return new ChartEvent(Kind.SOFT_CHANGE, source);
    }

    public Kind getKind() {
        return kind;
    }

    public Object getSource() {
        return source;
    }
}
