/*
 * Holds one event row of a composite standard, together with the Builder used to create, copy and
 * edit it. A Builder is filled through its fluent setters or through copyOf. It is then passed to
 * the constructor or to set, which copy every value and also take the audit fields when an audit
 * is given. The InterpRow hooks table, idColumn, columns and values describe the row for storage.
 * values gives one value per column name, in the same order.
 */
package model3;

import com.stratadata.model3.event.EventType;
import com.stratadata.model3.scheme.Confidence;
import java.awt.Color;
import java.util.Date;

/**
 * An event of a composite standard at a position (CSU, composite standard unit, or an age on an
 * age-scaled standard), with the range it may lie in (errMinus to errPlus, in the same units)
 * (row of CMPSTDEV).
 */
public class CompositeStandardEvent extends InterpRow {

    private SBEvent event;
    private EventType type;
    private double csu;
    /**
     * Both bounds may be null. The Builder's getMinCSU and getMaxCSU compare them with csu as
     * positions, not as offsets.
     */
    private Double errPlus;
    private Double errMinus;
    private Confidence confidence;
    private String comments;
    private boolean excluded;
    /**
     * Not touched by set(Builder), so it keeps its value until setStatus is called.
     */
    private Color status;

    CompositeStandardEvent(Builder b) {
        set(b);
    }

    void set(Builder b) {
        this.event = b.event;
        this.type = b.type;
        this.csu = b.csu;
        this.errPlus = b.errPlus;
        this.errMinus = b.errMinus;
        this.confidence = b.confidence;
        this.comments = b.comments;
        this.excluded = b.excluded;
        // Without an audit, the four audit fields keep what they already held. Calling set again
        // on an existing row leaves its creator and modification stamp as they were.
        if (b.audit != null) {
            this.creator = b.audit.getCreator();
            this.created = b.audit.getCreated();
            this.modifier = b.audit.getModifier();
            this.modified = b.audit.getModified();
        }
    }

    @Override
    String table() {
        return "CMPSTDEV";
    }

    @Override
    String idColumn() {
        return "ev_id";
    }

    @Override
    boolean hasCreator() {
        // Matches columns(), which carries modifier and modified but no creator or created column.
        return false;
    }

    @Override
    String[] columns() {
        // Must match values() position for position, because each name pairs with the value at the
        // same index.
        return new String[]{"ev_id", "ev_type", "csu", "err_plus", "err_minus", "confidence", "comments", "excluded", "modifier", "modified"};
    }

    @Override
    Object[] values() {
        // The type is written as a one-character string from getChar. A null confidence is written
        // as 0, which is also the ordinal of the first Confidence constant.
        return new Object[]{event.getEvID(), String.valueOf(type.getChar()), csu, errPlus, errMinus,
            confidence == null ? 0 : confidence.ordinal(), comments, excluded, modifier, modified};
    }

    boolean isExcluded() {
        return excluded;
    }

    /** Name of an event type as standards show it, e.g. "Top". */
    public static String getEvTypeString(EventType type) {
        // A null type gives "" without calling WellEvent.getType.
        return type == null ? "" : WellEvent.getType(type);
    }

    public String getEvTypeString() {
        return getEvTypeString(type);
    }

    public SBEvent getEvent() {
        return event;
    }

    public int getEvID() {
        // Gives 0 when no event is attached, instead of failing.
        return event == null ? 0 : event.getEvID();
    }

    public String getName() {
        // Empty when no event is attached; otherwise the event's own text for this event type.
        return event == null ? "" : event.toString(type, true, false, false);
    }

    public EventType getType() {
        return type;
    }

    /**
     * Returns the same field as getType.
     */
    public EventType getTypeObj() {
        return type;
    }

    public double getCSU() {
        return csu;
    }

    public Double getErrPlus() {
        return errPlus;
    }

    public Double getErrMinus() {
        return errMinus;
    }

    public Confidence getConfidence() {
        return confidence;
    }

    public String getComments() {
        return comments;
    }

    public Color getStatus() {
        return status;
    }

    public void setStatus(Color status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return getName();
    }

    /** Values of a new or changed standard event; the flags are used while editing a standard. */
    public static class Builder {
        SBEvent event;
        /**
         * Defaults: type SINGLE and confidence CONFIDENT. The other values start as null, zero or
         * false.
         */
        EventType type = EventType.SINGLE;
        double csu;
        Double errPlus;
        Double errMinus;
        Confidence confidence = Confidence.CONFIDENT;
        String comments;
        public boolean excluded;
        Audit audit;
        /**
         * Neither the builder's own methods nor copyOf read or set these two fields, so a copy
         * starts with false and null.
         */
        public boolean inheritedFromParent;
        public Builder matchingParentEvent;

        public Builder() {
        }

        public static Builder copyOf(CompositeStandardEvent e) {
            Builder b = new Builder().event(e.event).type(e.type).csu(e.csu).confidence(e.confidence).comment(e.comments);
            // Assigned directly so that null bounds are copied as null. The audit is the row's
            // inherited one, which keeps its creator and stamps.
            b.errPlus = e.errPlus;
            b.errMinus = e.errMinus;
            b.excluded = e.excluded;
            b.audit = e.getAudit();
            return b;
        }

        public Builder event(SBEvent event) { this.event = event; return this; }
        public Builder type(EventType type) { this.type = type; return this; }
        public Builder csu(double csu) { this.csu = csu; return this; }
        /**
         * The double overloads box the value. The Double overloads also accept null, which removes
         * a bound.
         */
        public Builder errPlus(double e) { this.errPlus = e; return this; }
        public Builder errMinus(double e) { this.errMinus = e; return this; }
        public Builder errPlus(Double e) { this.errPlus = e; return this; }
        public Builder errMinus(Double e) { this.errMinus = e; return this; }
        public Builder confidence(Confidence c) { this.confidence = c; return this; }
        public Builder comment(String c) { this.comments = c; return this; }
        public Builder audit(Audit a) { this.audit = a; return this; }
        public Builder excluded(boolean x) { this.excluded = x; return this; }

        /** Marks the event as changed now (by nobody yet known): the stored modifier is dropped. */
        public Builder clearAuditModifier() {
            // Keeps the creator and created time, and sets the modifier to 0 and modified to now.
            // Without an audit, creator and created come from a new Audit().
            Audit a = audit == null ? new Audit() : audit;
            this.audit = new Audit(a.getCreator(), a.getCreated(), 0, new Date());
            return this;
        }

        /** Same event and type (what a standard holds once). */
        public boolean matches(CompositeStandardEvent e) {
            // Needs both events to be present, equal event ids and the same type constant. Any
            // null event gives false rather than an exception.
            return e != null && event != null && e.getEvent() != null && event.getEvID() == e.getEvent().getEvID() && type == e.getType();
        }

        public SBEvent getEvent() { return event; }
        public EventType getType() { return type; }
        public double getCSU() { return csu; }
        public Double getErrPlus() { return errPlus; }
        public Double getErrMinus() { return errMinus; }
        public Confidence getConfidence() { return confidence; }
        public String getComments() { return comments; }
        public Date getModified() { return audit == null ? null : audit.getModified(); }

        /** Abbreviation of the user who last changed the event, in db. */
        public String getModifier(SBdb db) {
            // Gives "" when there is no audit, without looking up a user.
            return audit == null ? "" : userName(db, audit.getModifier(), true);
        }

        /** Lowest position of the event's range. */
        public double getMinCSU() {
            // With csu 12, errMinus 10 and errPlus 15 the result is 10. With only csu 12 it is 12.
            // An errMinus of 14 leaves it at 12, since only smaller values win.
            double m = csu;
            if (errMinus != null) {
                m = Math.min(m, errMinus);
            }
            if (errPlus != null) {
                m = Math.min(m, errPlus);
            }
            return m;
        }

        /** Highest position of the event's range. */
        public double getMaxCSU() {
            // With csu 12, errMinus 10 and errPlus 15 the result is 15. With errPlus null it falls
            // back to 12.
            double m = csu;
            if (errMinus != null) {
                m = Math.max(m, errMinus);
            }
            if (errPlus != null) {
                m = Math.max(m, errPlus);
            }
            return m;
        }

        @Override
        public String toString() {
            return event == null ? "" : event.toString(type, true, false, false);
        }
    }
}
