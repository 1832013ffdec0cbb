/*
 * Holds one pick of a dictionary event at a sample of a well, with its type, confidence, depth
 * uncertainty and bookkeeping values, and maps it to a row of EVENTS. New or changed values travel
 * in a Builder: the constructor and set copy them in, and toBuilder copies them back out so a
 * caller can change a few and pass the result to set again. The table, idColumn, columns and
 * values overrides describe the stored row, with columns and values lined up index for index. The
 * static getEventError derives a default uncertainty from the spacing of analysed samples, and the
 * toString variants build display text with or without the qualifier and errors.
 */
package model3;

import com.stratadata.model3.Discipline;
import com.stratadata.model3.event.EventType;
import com.stratadata.model3.scheme.Confidence;
import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * An event of the dictionary picked at a sample of a well, as a top, base or single event (row
 * of EVENTS), with the depth uncertainty above (minus) and below (plus) the sample.
 */
public class WellEvent extends InterpRow implements Comparable<WellEvent> {

    /**
     * Used only to turn the analyst and modifier IDs into user names.
     */
    private final SBdb db;
    private SBEvent event;
    private EventType type;
    private Sample sample;
    private Confidence confidence;
    private Double errPlus;
    private Double errMinus;
    private String qualifier;
    private String comments;
    private int analyst;
    private Discipline disc;
    private String source;
    private String company;
    private Audit audit;
    /**
     * Not carried by the Builder, so set leaves it untouched and a copy made through toBuilder
     * loses it.
     */
    private Color status;

    /**
     * Construction goes through set, so a new event and an edited one take their values from the
     * same copy path.
     */
    WellEvent(SBdb db, Builder b) {
        this.db = db;
        set(b);
    }

    /**
     * Every Builder-carried field is replaced, nulls included, so a Builder must hold the full set
     * of values and not only the changed ones.
     */
    void set(Builder b) {
        this.event = b.event;
        this.type = b.type;
        this.sample = b.sample;
        this.confidence = b.confidence;
        this.errPlus = b.errPlus;
        this.errMinus = b.errMinus;
        this.qualifier = b.qualifier;
        this.comments = b.comments;
        this.analyst = b.analyst;
        this.disc = b.disc;
        this.source = b.source;
        this.company = b.company;
        this.audit = b.audit;
    }

    /**
     * The inverse of set: the result passed straight back to set leaves every Builder-carried
     * field as it was.
     */
    Builder toBuilder() {
        Builder b = new Builder().event(event).type(type).sample(sample).confidence(confidence).errPlus(errPlus).errMinus(errMinus);
        return b.qualifier(qualifier).comments(comments).analyst(analyst).discID(disc).source(source).company(company).audit(audit);
    }

    @Override
    String table() {
        return "EVENTS";
    }

    @Override
    String idColumn() {
        return "wev_id";
    }

    @Override
    boolean hasCreator() {
        return false;
    }

    @Override
    String[] columns() {
        // Twelve names whose order must match the twelve entries of values().
        return new String[]{"ev_id", "ev_type", "smp_id", "qualifier", "confidence", "err_plus", "err_minus", "analyst",
            "disc", "source", "company", "comments"};
    }

    @Override
    Object[] values() {
        // The type and discipline are stored as one-character strings. A null confidence is stored
        // as 0, the same as the first ordinal, and a null discipline is stored as SQL null. The
        // event and type must be non-null here.
        return new Object[]{event.getEvID(), String.valueOf(type.getChar()), WellInterp.sampID(sample), qualifier,
            confidence == null ? 0 : confidence.ordinal(), errPlus, errMinus, analyst,
            disc == null ? null : String.valueOf(disc.getChar()), source, company, comments};
    }

    /** Name of an event type character, e.g. 'T' gives "Top". */
    public static String getType(char c) {
        // An unknown character gives "" rather than a type name.
        EventType t = EventType.getType(c);
        return t == null ? "" : getType(t);
    }

    public static String getType(EventType t) {
        // Anything other than TOP or BASE, including SINGLE, reads "Single". The type must not be
        // null.
        switch (t) {
            case TOP:
                return "Top";
            case BASE:
                return "Base";
            default:
                return "Single";
        }
    }

    /**
     * Depth uncertainty of an event at a sample: the distance to the next sample analysed for
     * the discipline above (for a top) or below (for a base); null when there is none.
     */
    public static Double getEventError(Well well, Sample sample, Discipline disc, EventType type) throws java.sql.SQLException {
        // First pass: collect every other sample of the well that has a sample detail for the
        // discipline. A null discipline accepts every other sample.
        List<Sample> candidates = new ArrayList<>();
        for (Sample s : well.getSamples()) {
            if (s == sample) {
                continue;
            }
            boolean analysed = disc == null;
            if (!analysed) {
                for (Smpdtl dtl : s.getSmpdtls()) {
                    if (dtl.getDiscID() == disc.getChar()) {
                        analysed = true;
                        break;
                    }
                }
            }
            if (analysed) {
                candidates.add(s);
            }
        }
        Double best = null;
        // Second pass: keep the smallest positive gap on the event's side. For example, with the
        // sample at 1000 and candidates at 990, 995 and 1010, a TOP gets 5 (from 995) and a BASE
        // gets 10 (from 1010). A SINGLE matches neither branch and gets null, and candidates at
        // the same depth (d = 0) are skipped.
        double depth = sample.getDepth();
        for (Sample s : candidates) {
            double d = s.getDepth() - depth;
            if (type == EventType.TOP && d < 0 && (best == null || -d < best)) {
                best = -d;
            } else if (type == EventType.BASE && d > 0 && (best == null || d < best)) {
                best = d;
            }
        }
        return best;
    }

    public SBEvent getEvent() {
        return event;
    }

    public SBEvent getSbEvent() {
        return event;
    }

    public EventType getTypeObj() {
        return type;
    }

    /** Type name, e.g. "Top". */
    public String getType() {
        return getType(type);
    }

    public Sample getSample() {
        return sample;
    }

    public Confidence getConfidence() {
        return confidence;
    }

    public Double getErrPlus() {
        return errPlus;
    }

    public Double getErrMinus() {
        return errMinus;
    }

    public String getQualifier() {
        return qualifier;
    }

    public String getComments() {
        return comments;
    }

    public String getSource() {
        return source;
    }

    public String getCompany() {
        return company;
    }

    public int getAnalyst() {
        return analyst;
    }

    public String getAnalystString() {
        return userName(db, analyst, false);
    }

    public Discipline getDiscipline() {
        return disc;
    }

    public char getDiscID() {
        // The char 0 stands for "no discipline".
        return disc == null ? 0 : disc.getChar();
    }

    /** Discipline of the event's taxon, or null. */
    public Discipline getDiscIDTaxon() {
        return event == null || event.getTaxon() == null ? null : event.getTaxon().getDisc();
    }

    @Override
    public Audit getAudit() {
        // The audit held by this event wins. The superclass's audit is used only when none was
        // given.
        return audit != null ? audit : super.getAudit();
    }

    public String getModifierAbr() {
        // modifier is inherited from the superclass, and the abbreviated form of the name is asked
        // for.
        return userName(db, modifier, true);
    }

    public Color getStatus() {
        return status;
    }

    public void setStatus(Color status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return event == null ? "" : event.toString(type, true, false, false);
    }

    /**
     * By sample depth, then dictionary event (a workspace event's linked one), then type: a
     * workspace event pairs with the database event it is stored as.
     */
    @Override
    public int compareTo(WellEvent o) {
        // Orders events down the well. Ties at one depth are ordered by event ID, then by type
        // order. For example, a workspace event whose link has ID 42 compares like a database
        // event with ID 42 at the same depth and type, so the two sort next to each other.
        int c = Double.compare(sample.getDepth(), o.sample.getDepth());
        if (c == 0) {
            c = Integer.compare(evID(), o.evID());
        }
        return c != 0 ? c : type.compareTo(o.type);
    }

    private int evID() {
        // The event must be non-null. A linked event supplies the ID in place of the event's own.
        return (event.getLink() != null ? event.getLink() : event).getEvID();
    }

    /** Values of a new or changed well event. */
    public static class Builder {
        SBEvent event;
        /**
         * Defaults for values that a caller does not set.
         */
        EventType type = EventType.SINGLE;
        Sample sample;
        Confidence confidence = Confidence.CONFIDENT;
        Double errPlus;
        Double errMinus;
        String qualifier;
        String comments;
        int analyst;
        Discipline disc;
        String source;
        String company;
        Audit audit;

        public Builder() {
        }

        public Builder event(SBEvent event) { this.event = event; return this; }
        public Builder type(EventType type) { this.type = type; return this; }
        public Builder sample(Sample sample) { this.sample = sample; return this; }
        public Builder confidence(Confidence c) { this.confidence = c; return this; }
        public Builder errPlus(Double e) { this.errPlus = e; return this; }
        public Builder errMinus(Double e) { this.errMinus = e; return this; }
        public Builder qualifier(String q) { this.qualifier = q; return this; }
        public Builder comments(String c) { this.comments = c; return this; }
        public Builder analyst(int a) { this.analyst = a; return this; }
        public Builder discID(Discipline d) { this.disc = d; return this; }
        public Builder source(String s) { this.source = s; return this; }
        public Builder company(String c) { this.company = c; return this; }
        public Builder audit(Audit a) { this.audit = a; return this; }
    }

    /** Name with prefix, abbreviation and description as asked, and the qualifier. */
    public String toString(boolean withPrefix, boolean withAbr, boolean withDesc) {
        String s = event == null ? "" : event.toString(type, withPrefix, withAbr, withDesc);
        // A non-empty qualifier is appended after one space.
        return qualifier == null || qualifier.isEmpty() ? s : s + " " + qualifier;
    }

    /**
     * The name with prefix, abbreviation and description as asked, without the qualifier (the
     * exporters add it), and the depth uncertainty in the depth units ('M' or 'F') when withErrors,
     * e.g. "FDO X (-5.0/+10.0 m)".
     */
    public String toString(boolean withPrefix, boolean withAbr, boolean withDesc, char units, boolean withErrors, boolean unused) {
        String s = event == null ? "" : event.toString(type, withPrefix, withAbr, withDesc);
        // Only the plain name is returned when errors are not wanted or neither error is set. The
        // last parameter is not read.
        if (!withErrors || errPlus == null && errMinus == null) {
            return s;
        }
        // Stored errors are in metres and are scaled only for feet. For example, with errMinus 5
        // and errPlus 10 in 'M' the suffix is " (-5.0/+10.0 m)". With errPlus null it is " (-5.0/
        // m)".
        boolean feet = units == 'F' || units == 'f';
        double f = feet ? Sample.FEET_PER_METRE : 1;
        String u = feet ? "ft" : "m";
        return s + " (" + (errMinus == null ? "" : String.format("-%.1f", errMinus * f)) + "/"
                + (errPlus == null ? "" : String.format("+%.1f", errPlus * f)) + " " + u + ")";
    }
}
