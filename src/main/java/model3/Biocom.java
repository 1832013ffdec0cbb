/*
 * Holds one comment row and maps it onto generic row handling: a table name, an id column, column
 * names and a values array whose order must match those names. Values arrive through a Builder,
 * which the constructor and set copy into fields. toBuilder goes the other way, so a changed copy
 * can be built and then applied with set. The status colour lives only on the object and is never
 * part of a Builder or of the stored values.
 */
package model3;

import com.stratadata.model3.Discipline;
import java.awt.Color;
import java.sql.SQLException;
import util.SBException;

/**
 * A biostratigraphic comment of an analyst on a sample or a range of samples in a well's
 * interpretation (row of BCMMNTS).
 */
public class Biocom extends InterpRow {

    /**
     * Kept across set calls and used only to turn the analyst and modifier ids into user names.
     */
    private final SBdb db;
    private Discipline disc;
    private int analyst;
    private Sample topSample;
    private Sample baseSample;
    private String source;
    private String text;
    /**
     * Display colour only: neither set nor toBuilder touches it, so it survives an edit applied
     * through set.
     */
    private Color status;

    Biocom(Builder b) {
        this.db = b.db;
        set(b);
    }

    /**
     * Replaces every stored value but leaves db and status as they are, so an existing object can
     * take an edited Builder in place.
     */
    void set(Builder b) {
        this.disc = b.disc;
        this.analyst = b.analyst;
        this.topSample = b.topSample;
        this.baseSample = b.baseSample;
        this.source = b.source;
        this.text = b.text;
    }

    Builder toBuilder() {
        // The source is copied as it stands, so a null source stays null in the builder even
        // though getSource shows it as empty.
        return new Builder(db, disc, analyst, topSample, text).source(source).baseSample(baseSample);
    }

    @Override
    String table() {
        return "BCMMNTS";
    }

    @Override
    String idColumn() {
        return "bcm_id";
    }

    @Override
    boolean hasCreator() {
        return false;
    }

    @Override
    String[] columns() {
        // Order must match values(), position by position.
        return new String[]{"disc", "analyst", "top_id", "base_id", "source", "comments"};
    }

    @Override
    Object[] values() {
        // The discipline is stored as a one-character string; a missing discipline or base sample
        // is stored as null, so a comment on a single sample has no base_id.
        return new Object[]{disc == null ? null : String.valueOf(disc.getChar()), analyst, WellInterp.sampID(topSample),
            baseSample == null ? null : WellInterp.sampID(baseSample), source, text};
    }

    public Discipline getDiscipline() {
        return disc;
    }

    /** Discipline character, 0 when the comment has none. */
    public char getDiscID() {
        return disc == null ? 0 : disc.getChar();
    }

    public int getAnalyst() {
        return analyst;
    }

    public String getAnalystString() throws SQLException, SBException {
        // Passes false for the full name, where getModifierAbr passes true for the abbreviated
        // form.
        return userName(db, analyst, false);
    }

    public Sample getTopSample() {
        return topSample;
    }

    /** The sample the comment is on (its top sample). */
    public Sample getSample() {
        return topSample;
    }

    /** Base sample of a range; null for a comment on one sample. */
    public Sample getBaseSample() {
        return baseSample;
    }

    public String getSource() {
        // A null source reads as "", so callers need no null check.
        return source == null ? "" : source;
    }

    public String getText() {
        return text;
    }

    public String getModifierAbr() {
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
        return text;
    }

    /** Values of a new or changed comment. */
    public static class Builder {
        final SBdb db;
        final Discipline disc;
        final int analyst;
        final Sample topSample;
        final String text;
        Sample baseSample;
        /**
         * Defaults to "", so a builder that never calls source(...) stores an empty source rather
         * than null.
         */
        String source = "";

        public Builder(SBdb db, Discipline disc, int analyst, Sample topSample, String text) {
            this.db = db;
            this.disc = disc;
            this.analyst = analyst;
            this.topSample = topSample;
            this.text = text;
        }

        public Builder source(String source) {
            this.source = source;
            return this;
        }

        public Builder baseSample(Sample baseSample) {
            this.baseSample = baseSample;
            return this;
        }

        public char getDiscID() {
            // Same rule as Biocom.getDiscID: 0 when there is no discipline.
            return disc == null ? 0 : disc.getChar();
        }

        public int getAnalyst() {
            return analyst;
        }

        public Sample getTopSample() {
            return topSample;
        }
    }

    /** Id of the top sample. */
    public int getTopID() {
        return WellInterp.sampID(topSample);
    }
}
