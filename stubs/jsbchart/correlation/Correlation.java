// Stand-in for the chart engine (jsbchart): a correlation of a chart (template or standard), its settings, default line style and lines, kept as given.
package jsbchart.correlation;

import com.stratadata.model3.scheme.Boundary;
import com.stratadata.model3.scheme.Confidence;
import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import jsbchart.core.ChartProperties;
import jsbchart.graphics.text.HorizontalAlignment;
import jsbchart.listener.ChartEvent;
import jsbchart.listener.ChartNodeListener;
import model3.IGDScheme;
import model3.SBdb;

public class Correlation {

    private final int templateID;
    private final CorrelationType corrType;
    private final CorrelationScope scope;
    private final List<Object> dataTypes = new ArrayList<>();
    private int interpID;
    private int schID;
    private int hier;
    private int maxUnconfidence;
    private boolean useBlockInterp;
    private boolean visibleOnly;
    private boolean correlateRangedIntervals;
    private float defaultLineWeight = 0.3f;
    private CorrLineStyle defaultLineStyle = new CorrLineStyle(Color.BLACK, 0.3f, null, false, null, false, null, HorizontalAlignment.CENTER, false);
    private final List<CorrelationLine> lines = new ArrayList<>();
    private final List<ChartNodeListener> listeners = new ArrayList<>();

    private Correlation(int templateID, CorrelationType corrType, CorrelationScope scope) {
        this.templateID = templateID;
        this.corrType = corrType;
        this.scope = scope;
    }

    public static Correlation createCorrelation(CorrelationTemplate template, CorrTemplateOcc occ) {
        Correlation c = new Correlation(template.getID(), template.getType(), CorrelationScope.SINGLE);
        c.interpID = occ.interpID;
        c.useBlockInterp = occ.useBlockInterp;
        c.maxUnconfidence = occ.maxUnconfidence;
        c.visibleOnly = occ.visibleOnly;
        c.correlateRangedIntervals = occ.correlateRangedIntervals;
        return c;
    }

    public static Correlation createCorrelation(CorrStdOcc occ, SBdb sbdb) {
        Correlation c = new Correlation(0, occ.type, occ.scope);
        if (occ.dataTypes != null) {
            c.dataTypes.addAll(occ.dataTypes);
        }
        c.useBlockInterp = occ.useBlockInterp;
        if (occ.style != null) {
            c.defaultLineStyle = occ.style;
        }
        c.interpID = occ.interpID;
        c.schID = occ.schID;
        c.hier = occ.hier;
        c.maxUnconfidence = occ.maxUnconfidence;
        c.visibleOnly = occ.visibleOnly;
        c.correlateRangedIntervals = occ.correlateRangedIntervals;
        return c;
    }

    /** A correlation of the same template or standard with the same settings and line style, without lines. */
    public Correlation copy() {
        Correlation c = new Correlation(templateID, corrType, scope);
        c.dataTypes.addAll(dataTypes);
        c.interpID = interpID;
        c.schID = schID;
        c.hier = hier;
        c.maxUnconfidence = maxUnconfidence;
        c.useBlockInterp = useBlockInterp;
        c.visibleOnly = visibleOnly;
        c.correlateRangedIntervals = correlateRangedIntervals;
        c.defaultLineWeight = defaultLineWeight;
        c.defaultLineStyle = defaultLineStyle;
        return c;
    }

    public int getTemplateID() {
        return templateID;
    }

    public CorrelationType getCorrType() {
        return corrType;
    }

    public CorrelationScope getScope() {
        return scope;
    }

    public List<Object> getDataTypes() {
        return dataTypes;
    }

    public void setDataTypes(Collection<?> types) {
        dataTypes.clear();
        if (types != null) {
            dataTypes.addAll(types);
        }
        notifyListeners();
    }

    public int getInterpID() {
        return interpID;
    }

    public void setInterpID(Integer interpID) {
        this.interpID = interpID == null ? 0 : interpID;
        notifyListeners();
    }

    public int getSchID() {
        return schID;
    }

    public void setSchID(IGDScheme scheme) {
        schID = scheme == null ? 0 : scheme.getID();
        notifyListeners();
    }

    public int getHier() {
        return hier;
    }

    public void setHier(int hier) {
        this.hier = hier;
        notifyListeners();
    }

    public int getMaxUnconfidence() {
        return maxUnconfidence;
    }

    public void setMaxUnconfidence(Integer m) {
        maxUnconfidence = m == null ? 100 : m;
        notifyListeners();
    }

    /** The least confidence whose picks are still correlated (its ordinal; 100 means all). */
    public void setMaxUnconfidence(Confidence c) {
        setMaxUnconfidence(c == null ? 100 : c.ordinal());
    }

    /** For unit types: correlate uncertain picks too (100) or only confident ones (0). */
    public void setMaxUnconfidence(boolean includeUncertain) {
        setMaxUnconfidence(includeUncertain ? 100 : 0);
    }

    public Boolean getUseBlockInterp() {
        return useBlockInterp;
    }

    public void setUseBlockInterp(Boolean b) {
        useBlockInterp = Boolean.TRUE.equals(b);
        notifyListeners();
    }

    public Boolean getVisibleOnly() {
        return visibleOnly;
    }

    public void setVisibleOnly(Boolean b) {
        visibleOnly = Boolean.TRUE.equals(b);
        notifyListeners();
    }

    public Boolean getCorrelateRangedIntervals() {
        return correlateRangedIntervals;
    }

    public void setCorrelateRangedIntervals(Boolean b) {
        correlateRangedIntervals = Boolean.TRUE.equals(b);
        notifyListeners();
    }

    public CorrLineStyle getDefaultLineStyle() {
        return defaultLineStyle;
    }

    public void setDefaultLineStyle(Boundary bnd) {
        defaultLineStyle = defaultLineStyle.with(null, null, bnd, null, null, null, null, null, null);
        notifyListeners();
    }

    public Float getDefaultLineWeight() {
        return defaultLineWeight;
    }

    public void setDefaultLineWeight(float w) {
        defaultLineWeight = w;
        defaultLineStyle = defaultLineStyle.with(null, w, null, null, null, null, null, null, null);
        notifyListeners();
    }

    public void setDefaultLineColour(Color c) {
        defaultLineStyle = defaultLineStyle.with(c, null, null, null, null, null, null, null, null);
        notifyListeners();
    }

    public void setDefaultLineLabel(Boolean b) {
        defaultLineStyle = defaultLineStyle.with(null, null, null, b, null, null, null, null, null);
        notifyListeners();
    }

    public void setDefaultLineLabelAbr(Boolean b) {
        defaultLineStyle = defaultLineStyle.with(null, null, null, null, null, b, null, null, null);
        notifyListeners();
    }

    public void setDefaultLineLabelAlignment(HorizontalAlignment a) {
        defaultLineStyle = defaultLineStyle.with(null, null, null, null, null, null, null, a, null);
        notifyListeners();
    }

    public void setDefaultLineLabelFontSize(ChartProperties.FontSize f) {
        defaultLineStyle = defaultLineStyle.with(null, null, null, null, null, null, f, null, null);
        notifyListeners();
    }

    public void setDefaultLineLabelPosition(CorrLineStyle.LabelPosition p) {
        defaultLineStyle = defaultLineStyle.with(null, null, null, null, p, null, null, null, null);
        notifyListeners();
    }

    public void setDefaultLineLabelShowLabelType(Boolean b) {
        defaultLineStyle = defaultLineStyle.with(null, null, null, null, null, null, null, null, b);
        notifyListeners();
    }

    public List<CorrelationLine> getLines() {
        return lines;
    }

    public void addLine(CorrelationLine line) {
        lines.add(line);
        notifyListeners();
    }

    /** Whether one of the correlation's lines is set as the chart's datum. */
    public boolean hasDatum() {
        return lines.stream().anyMatch(CorrelationLine::isDatum);
    }

    /** The datum lines in words, e.g. for a table cell. */
    public String toDatumString() {
        StringBuilder sb = new StringBuilder();
        for (CorrelationLine l : lines) {
            if (l.isDatum()) {
                if (sb.length() > 0) {
                    sb.append(" / ");
                }
                sb.append(l);
            }
        }
        return sb.length() == 0 ? "None" : sb.toString();
    }

    public void registerListener(ChartNodeListener l) {
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public void notifyListeners() {
        ChartEvent e = ChartEvent.createPropertyChangeChartEvent(this);
        for (ChartNodeListener l : new ArrayList<>(listeners)) {
            l.onChartEvent(e);
        }
    }

    @Override
    public String toString() {
        return (templateID > 0 ? "Correlation template " + templateID : "Standard correlation") + " (" + corrType + ")";
    }
}
