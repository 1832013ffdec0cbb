/*
 * Holds one SQPICK row in memory: the picked surface, the sample it is picked at, a boundary code,
 * observed and questionable flags and an informal name. The row values come from a Builder through
 * set(), and toBuilder() turns them back into a Builder so they can be edited and applied again.
 * table, idColumn, columns and values describe the row for the InterpRow base. The display getters
 * read through the surface and return "", 0 or null when there is none. The status colour is kept
 * only in memory and is not one of the row's columns.
 */
package model3;

import java.awt.Color;
import java.sql.SQLException;
import model3.wellinterp.InterpItem;

/**
 * A sequence pick: a surface of a sequence scheme picked at a sample of a well (row of SQPICK).
 */
public class SQPick extends InterpRow implements InterpItem {

    private final SBdb db;
    private Surface surface;
    private Sample sample;
    private int bnd;
    private boolean observed;
    private boolean questionable;
    private String infName;
    private Color status;

    /**
     * The database handle is fixed here once; set() only ever replaces the row values, so it can
     * be called again for an edit without touching db.
     */
    SQPick(Builder b) {
        this.db = b.db;
        set(b);
    }

    /**
     * Copies every row value from the builder but leaves db, status and the builder's audit alone.
     */
    void set(Builder b) {
        this.surface = b.surface;
        this.sample = b.sample;
        this.bnd = b.bnd;
        this.observed = b.observed;
        this.questionable = b.questionable;
        this.infName = b.infName;
    }

    /**
     * Round trip of set(): a Builder made here and passed back to set() restores the same row
     * values; audit and status are not carried.
     */
    Builder toBuilder() {
        return new Builder(db, surface, sample, bnd).observed(observed).questionable(questionable).informalName(infName);
    }

    @Override
    String table() {
        return "SQPICK";
    }

    @Override
    String idColumn() {
        return "pick_id";
    }

    @Override
    String[] columns() {
        return new String[]{"surface_id", "smp_id", "bnd", "observed", "questionable", "inf_name"};
    }

    @Override
    Object[] values() {
        // Entries must stay in the same order as columns(); the sample is reduced to its id
        // through WellInterp.sampID.
        return new Object[]{surface.getSurfaceID(), WellInterp.sampID(sample), bnd, observed, questionable, infName};
    }

    public Surface getSurface() {
        return surface;
    }

    /**
     * 0 stands for "no surface", so callers can test the id without a null check.
     */
    public int getSurfaceID() {
        return surface == null ? 0 : surface.getSurfaceID();
    }

    public Sample getSample() {
        return sample;
    }

    public int getBndInt() {
        return bnd;
    }

    /** Boundary name (see IGDIntervalZone.getBoundary). */
    public String getBnd() {
        return IGDIntervalZone.getBoundary(bnd);
    }

    public boolean isObserved() {
        return observed;
    }

    public boolean isQuestionable() {
        return questionable;
    }

    public String getInfName() {
        return infName;
    }

    /** Sets the informal name in memory (workspace picks). */
    public void setInfName(String infName) {
        this.infName = infName;
    }

    /** The surface name. */
    public String getName() {
        return surface == null ? "" : surface.getName();
    }

    /** "?" for a questionable pick, "" otherwise. */
    public String getQualifier() {
        return questionable ? "?" : "";
    }

    public Surface.SurfaceType getSurfaceType() {
        return surface == null ? null : surface.getType();
    }

    public String getTypeString() {
        return surface == null ? "" : surface.getTypeString();
    }

    /**
     * String.valueOf turns a null scheme into the text "null", not "".
     */
    public String getSchemeName() throws SQLException {
        return surface == null ? "" : String.valueOf(surface.getScheme());
    }

    /** Scheme name; with withType the interval type is added. */
    public String getSchemeName(boolean withType) throws SQLException {
        // With withType the result is the name IGDInterval.getIGDName returns for 10, then ": ",
        // then the scheme name.
        return withType ? IGDInterval.getIGDName(10) + ": " + getSchemeName() : getSchemeName();
    }

    /**
     * A modifier of 0 or below means no modifying user and gives ""; any positive id that
     * db.getUser cannot resolve throws SBException rather than returning an empty name.
     */
    public String getModifierString() throws SQLException, util.SBException {
        if (modifier <= 0) {
            return "";
        }
        com.stratadata.model3.user.Userdef u = db.getUser(modifier);
        if (u == null) {
            throw new util.SBException("Unknown user " + modifier);
        }
        return u.getName();
    }

    public Color getStatus() {
        return status;
    }

    public void setStatus(Color status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // The qualifier goes first, so a questionable pick on surface "A" prints as "?A", and with
        // no surface only "?" or "" is left.
        return getQualifier() + getName();
    }

    /** Values of a new or changed pick. */
    public static class Builder {
        final SBdb db;
        Surface surface;
        Sample sample;
        int bnd;
        boolean observed;
        boolean questionable;
        String infName;
        /**
         * Neither SQPick.set nor toBuilder reads or copies this field.
         */
        Audit audit;

        public Builder(SBdb db, Surface surface, Sample sample, int bnd) {
            this.db = db;
            this.surface = surface;
            this.sample = sample;
            this.bnd = bnd;
        }

        public Builder informalName(String name) {
            this.infName = name;
            return this;
        }

        public Builder questionable(boolean q) {
            this.questionable = q;
            return this;
        }

        public Builder observed(boolean o) {
            this.observed = o;
            return this;
        }

        public Builder bnd(int bnd) {
            this.bnd = bnd;
            return this;
        }

        public Builder audit(Audit audit) {
            this.audit = audit;
            return this;
        }

        public Sample getSample() {
            return sample;
        }

        public Surface getSurface() {
            return surface;
        }
    }
}
