// Stand-in for the chart engine (jsbchart): a chart's use of a standard correlation and its settings.
package jsbchart.correlation;

import java.util.Collection;

public class CorrStdOcc {

    final CorrelationType type;
    final CorrelationScope scope;
    final Collection<?> dataTypes;
    final boolean useBlockInterp;
    final CorrLineStyle style;
    final int interpID;
    final int schID;
    final int hier;
    final int maxUnconfidence;
    final boolean visibleOnly;
    final boolean correlateRangedIntervals;

    public CorrStdOcc(CorrelationType type, CorrelationScope scope, Collection<?> dataTypes, boolean useBlockInterp,
            CorrLineStyle style, int interpID, int schID, int hier, int maxUnconfidence, boolean visibleOnly,
            boolean correlateRangedIntervals) {
        this.type = type;
        this.scope = scope;
        this.dataTypes = dataTypes;
        this.useBlockInterp = useBlockInterp;
        this.style = style;
        this.interpID = interpID;
        this.schID = schID;
        this.hier = hier;
        this.maxUnconfidence = maxUnconfidence;
        this.visibleOnly = visibleOnly;
        this.correlateRangedIntervals = correlateRangedIntervals;
    }
}
