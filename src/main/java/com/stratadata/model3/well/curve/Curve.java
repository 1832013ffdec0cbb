package com.stratadata.model3.well.curve;

import java.util.ArrayList;
import java.util.List;
import model3.Audit;

/**
 * A wireline log curve of a well: the log definition it is drawn with (abbreviation), the
 * mnemonic in its source file, and its trace of depth (metres) and value pairs ordered by depth.
 * A value filter (minimum, maximum) may be set to drop out-of-range values on import.
 */
public class Curve {

    /** One point of the trace. */
    public record CurveValue(double depth, double value) {
    }

    private final int id;
    private final String abr;
    private String mnem;
    private String filename;
    private String comments;
    private boolean active = true;
    /**
     * Kept sorted by depth; getTopDepth and getBaseDepth read the first and last points and rely
     * on this.
     */
    private final List<CurveValue> trace;
    private Double filterMin;
    private Double filterMax;
    private final Audit audit;

    public Curve(int id, String abr, String mnem, String filename, String comments, boolean active,
            List<CurveValue> trace, Audit audit) {
        this.id = id;
        this.abr = abr;
        // Null strings become "", so readers and writers never see null here.
        this.mnem = mnem == null ? "" : mnem;
        this.filename = filename == null ? "" : filename;
        this.comments = comments == null ? "" : comments;
        this.active = active;
        // The trace is the curve's own copy, so sorting it does not reorder the caller's list.
        this.trace = new ArrayList<>(trace);
        // A stable sort: points at equal depths keep their input order.
        this.trace.sort((a, b) -> Double.compare(a.depth(), b.depth()));
        this.audit = audit;
    }

    /** A copy with another ID, audit and abbreviation. */
    public static Curve copyOf(Curve c, int id, Audit audit, String abr) {
        // The constructor copies the trace again. The filter is set afterwards because the
        // constructor does not take it.
        Curve n = new Curve(id, abr, c.mnem, c.filename, c.comments, c.active, c.trace, audit);
        n.filterMin = c.filterMin;
        n.filterMax = c.filterMax;
        return n;
    }

    /** A copy without the values outside the curve's filter. */
    public static Curve copyWithFilterValue(Curve c) {
        List<CurveValue> kept = new ArrayList<>();
        for (CurveValue v : c.trace) {
            // Both bounds are inclusive, and a null bound is open. Example: with a filter of 0 to
            // 150, the values -1, 0, 150 and 151 keep only 0 and 150.
            if ((c.filterMin == null || v.value() >= c.filterMin) && (c.filterMax == null || v.value() <= c.filterMax)) {
                kept.add(v);
            }
        }
        // The copy has no filter set, so filtering it again keeps every point.
        return new Curve(c.id, c.abr, c.mnem, c.filename, c.comments, c.active, kept, c.audit);
    }

    public int getID() {
        return id;
    }

    public String getAbr() {
        return abr;
    }

    public String getMnem() {
        return mnem;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename == null ? "" : filename;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments == null ? "" : comments;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public List<CurveValue> getTrace() {
        // This is the live list. Adding points out of depth order makes the top and base depths
        // wrong.
        return trace;
    }

    public int getSize() {
        return trace.size();
    }

    /** Shallowest depth of the trace, null when empty. */
    public Double getTopDepth() {
        return trace.isEmpty() ? null : trace.get(0).depth();
    }

    /** Deepest depth of the trace, null when empty. */
    public Double getBaseDepth() {
        return trace.isEmpty() ? null : trace.get(trace.size() - 1).depth();
    }

    public Double getFilterMin() {
        return filterMin;
    }

    public Double getFilterMax() {
        return filterMax;
    }

    public void setFilter(Double min, Double max) {
        filterMin = min;
        filterMax = max;
    }

    public Audit getAudit() {
        return audit;
    }

    @Override
    public String toString() {
        return abr;
    }
}
