/*
 * Represents one palaeoenvironment interval between two samples of a well and maps it to an
 * IGD_ENV row. Values arrive through the nested Builder: the constructor fixes the interval type
 * at 5 and keeps the data model, then set copies the samples, the scheme, the four class numbers
 * and the qualifier. toBuilder goes the other way, so an edit can start from the current values
 * and be applied with set. columns and values must list the row's fields in the same order. Names
 * and colours are looked up in the scheme on each call.
 */
package model3;

import java.awt.Color;

/**
 * A palaeoenvironment interval of a well (row of IGD_ENV): the upper proximal/distal and lower
 * proximal/distal classes of a palaeoenvironment scheme (0 = none) and a qualifier.
 */
public class IGDIntervalEnv extends IGDInterval {

    private final SBdb db;
    private int up;
    private int ud;
    private int lp;
    private int ld;
    private int qual;

    IGDIntervalEnv(Builder b) {
        super(5, b.topSample, b.baseSample, b.schID);
        this.db = b.db;
        set(b);
    }

    void set(Builder b) {
        this.topSample = b.topSample;
        this.baseSample = b.baseSample;
        this.schID = b.schID;
        this.up = b.up;
        this.ud = b.ud;
        this.lp = b.lp;
        this.ld = b.ld;
        this.qual = b.qual;
    }

    Builder toBuilder() {
        return new Builder(db, topSample, baseSample, schID).up(up).ud(ud).lp(lp).ld(ld).qual(qual);
    }

    @Override
    String table() {
        return "IGD_ENV";
    }

    @Override
    String idColumn() {
        return "env_id";
    }

    @Override
    String[] columns() {
        return new String[]{"envsch_id", "top_id", "base_id", "up", "ud", "lp", "ld", "qual"};
    }

    @Override
    Object[] values() {
        // An interval without a base sample stores the top sample's id as base_id as well.
        return new Object[]{schID, WellInterp.sampID(topSample), WellInterp.sampID(baseSample == null ? topSample : baseSample),
            up, ud, lp, ld, qual};
    }

    public int getUp() {
        return up;
    }

    public int getUd() {
        return ud;
    }

    public int getLp() {
        return lp;
    }

    public int getLd() {
        return ld;
    }

    public int getQual() {
        return qual;
    }

    public EnvScheme getScheme() {
        return db.getEnvScheme(schID);
    }

    /** Colour of the upper proximal class. */
    public Color getColour() {
        EnvScheme s = getScheme();
        // Without a scheme there is no colour, and null is returned rather than a default.
        return s == null ? null : s.getColour(up);
    }

    /** Class names, e.g. "Inner shelf - Outer shelf", with the qualifier in front. */
    @Override
    public String toString() {
        EnvScheme s = getScheme();
        if (s == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // A qualifier or class number of 0 means none, so that term is skipped.
        if (qual > 0) {
            sb.append(s.getTerm(qual)).append(" ");
        }
        sb.append(s.getTerm(up));
        // A second term appears only when it differs. For example, qual 0, up 3, ud 3, lp 5 and ld
        // 0 give term 3, then " - " and term 5.
        if (ud > 0 && ud != up) {
            sb.append('/').append(s.getTerm(ud));
        }
        // The lower pair is left out when it repeats the upper pair exactly.
        if (lp > 0 && (lp != up || ld != ud)) {
            sb.append(" - ").append(s.getTerm(lp));
            if (ld > 0 && ld != lp) {
                sb.append('/').append(s.getTerm(ld));
            }
        }
        return sb.toString();
    }

    /** Values of a new or changed palaeoenvironment interval. */
    public static class Builder {
        final SBdb db;
        final Sample topSample;
        final Sample baseSample;
        final int schID;
        int up;
        int ud;
        int lp;
        int ld;
        int qual;

        public Builder(SBdb db, Sample topSample, Sample baseSample, int schID) {
            this.db = db;
            this.topSample = topSample;
            this.baseSample = baseSample;
            this.schID = schID;
        }

        public Builder up(int v) { this.up = v; return this; }
        public Builder ud(int v) { this.ud = v; return this; }
        public Builder lp(int v) { this.lp = v; return this; }
        public Builder ld(int v) { this.ld = v; return this; }
        public Builder qual(int v) { this.qual = v; return this; }
    }
}
