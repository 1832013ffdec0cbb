// Stand-in for the chart engine (jsbchart): a chart's use of a correlation template and its settings.
package jsbchart.correlation;

public class CorrTemplateOcc {

    final int templateID;
    final int interpID;
    final boolean useBlockInterp;
    final Object datum1;
    final Object datum2;
    final int maxUnconfidence;
    final boolean visibleOnly;
    final boolean correlateRangedIntervals;

    public CorrTemplateOcc(int templateID, int interpID, boolean useBlockInterp, Object datum1, Object datum2,
            int maxUnconfidence, boolean visibleOnly, boolean correlateRangedIntervals) {
        this.templateID = templateID;
        this.interpID = interpID;
        this.useBlockInterp = useBlockInterp;
        this.datum1 = datum1;
        this.datum2 = datum2;
        this.maxUnconfidence = maxUnconfidence;
        this.visibleOnly = visibleOnly;
        this.correlateRangedIntervals = correlateRangedIntervals;
    }
}
