package model3;

import com.stratadata.model3.well.sample.SampleType;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import util.status.SbugsStatus;

/**
 * A sample of a well (SAMPLES row): a depth or depth range, a type and a label, with its analyses
 * (Smpdtl), its lithology and its ages per interpretation. Depths are held in metres; the
 * char-unit getters convert to 'M' or 'F'.
 */
public class Sample extends WeakObservable implements Comparable<Sample>, SbugsStatus,
        com.stratadata.model3.well.sample.SampleProperties {

    /**
     * 1 / 0.3048 ≈ 3.28084, so 100 m shows as about 328.08 ft.
     */
    public static final double FEET_PER_METRE = 1.0 / 0.3048;

    /** Values of a sample to add or to write over an existing one. */
    public static class Builder {

        private Double topDepth;
        private Double baseDepth;
        /**
         * These defaults, and the null handling in type() and label(), mean a built sample never
         * has a null type or label.
         */
        private SampleType type = SampleType.CU;
        private String label = "";
        public SampleLithology sampleLithology = new SampleLithology();

        public Builder() {
        }

        public static Builder copyOf(Sample s) {
            // The lithology is copied, so editing the builder's units does not change the sample.
            Builder b = new Builder().topDepth(s.topDepth).baseDepth(s.baseDepth).type(s.type).label(s.label);
            b.sampleLithology = s.lithology.copy();
            return b;
        }

        public Builder topDepth(Double d) {
            topDepth = d;
            return this;
        }

        public Builder baseDepth(Double d) {
            baseDepth = d;
            return this;
        }

        public Builder type(SampleType t) {
            type = t == null ? SampleType.CU : t;
            return this;
        }

        public Builder label(String l) {
            label = l == null ? "" : l;
            return this;
        }

        public Double getTopDepth() {
            return topDepth;
        }

        public Double getBaseDepth() {
            return baseDepth;
        }

        public SampleType getType() {
            return type;
        }

        public String getLabel() {
            return label;
        }
    }

    /** A sample's age for one interpretation (SBSSR row). */
    static final class Age {

        /**
         * Every field may be null. hasAgeData counts only age, ageBelow and ratio; errors on their
         * own do not count.
         */
        Double age;
        Double ageBelow;
        Float errorPlus;
        Float errorMinus;
        Double ratio;
    }

    private int sampID;
    private final Well well;
    private Sample link;
    private Double topDepth;
    private Double baseDepth;
    private SampleType type;
    private String label;
    private String donorSampleType;
    private SampleLithology lithology = new SampleLithology();
    private final List<Smpdtl> analyses = new ArrayList<>();
    /**
     * Keyed by interpretation ID. A missing key reads as no age in all the getters below.
     */
    final Map<Integer, Age> ages = new HashMap<>();
    private int creatorID;
    private java.util.Date created;
    private int modifierID;
    private java.util.Date modified;
    /**
     * A new sample is NOTSTORED until it is written or read; read() sets STORED.
     */
    private java.awt.Color status = NOTSTORED;

    /** Units the sample's depths are shown in, set by the windows that show it. */
    public char displayUnits = 'M';

    Sample(Well well, int sampID, Builder b) {
        this.well = well;
        this.sampID = sampID;
        set(b);
        // The display units follow the well's. A sample with no well keeps 'M'.
        if (well != null) {
            displayUnits = well.getWellUnits();
        }
    }

    /** Reads a SAMPLES row. */
    static Sample read(Well well, ResultSet rs) throws SQLException {
        Builder b = new Builder();
        // getDouble gives 0 for SQL NULL, so wasNull tells a missing depth apart from a real depth
        // of 0.
        double d = rs.getDouble("top_depth");
        b.topDepth(rs.wasNull() ? null : d);
        d = rs.getDouble("base_depth");
        b.baseDepth(rs.wasNull() ? null : d);
        String t = rs.getString("samp_type");
        SampleType st = SampleType.parseType(t);
        // type() turns a null parse result into CU.
        b.type(st);
        b.label(rs.getString("label"));
        Sample s = new Sample(well, rs.getInt("samp_id"), b);
        // The raw column text is kept beside the parsed type, since parsing may not preserve it.
        s.donorSampleType = t;
        s.creatorID = rs.getInt("creator");
        s.created = rs.getTimestamp("created");
        s.modifierID = rs.getInt("modifier");
        s.modified = rs.getTimestamp("modified");
        s.status = STORED;
        return s;
    }

    final void set(Builder b) {
        topDepth = b.topDepth;
        baseDepth = b.baseDepth;
        type = b.type;
        label = b.label;
        // An empty or null builder lithology keeps the current one, so set() never clears a
        // lithology; deleteLithology does that.
        if (b.sampleLithology != null && !b.sampleLithology.getLithology().isEmpty()) {
            lithology = b.sampleLithology.copy();
        }
    }

    void setAudit(int creator, java.util.Date created, int modifier, java.util.Date modified) {
        this.creatorID = creator;
        this.created = created;
        this.modifierID = modifier;
        this.modified = modified;
    }

    void setSampID(int sampID) {
        this.sampID = sampID;
    }

    /** True when the builder describes the same place: same type and the same depths. */
    boolean matches(Builder b) {
        // Label and lithology are ignored: two samples match on type and depths alone.
        return type == b.type && same(topDepth, b.topDepth) && same(baseDepth, b.baseDepth);
    }

    private static boolean same(Double a, Double b) {
        // Null matches only null. Otherwise depths within 1e-4 m (0.1 mm) count as the same:
        // 1500.00003 matches 1500.0.
        if (a == null || b == null) {
            return a == b;
        }
        return Math.abs(a - b) < 1e-4;
    }

    /** Converts metres to the given units ('F' feet, else metres). */
    public static double fromM(double metres, char units) {
        // Only 'F' converts; any other char, 'f' included, is taken as metres.
        return units == 'F' ? metres * FEET_PER_METRE : metres;
    }

    /** Converts a value in the given units ('F' feet, else metres) to metres. */
    public static double toM(double value, char units) {
        return units == 'F' ? value / FEET_PER_METRE : value;
    }

    public int getSampID() {
        return sampID;
    }

    public Well getWell() {
        return well;
    }

    public int getWellID() {
        return well == null ? 0 : well.getWellID();
    }

    /** The database sample a workspace sample is matched to. */
    public Sample getLink() {
        return link;
    }

    public void setLink(Sample link) {
        this.link = link;
    }

    /** Reads one sample row on its own (not through its well). */
    public static Sample load(SBdb sbdb, int wellID, int sampID, com.stratadata.model3.well.SectionType type,
            java.sql.Statement stmt) throws SQLException, util.SBException {
        String sql = "SELECT * FROM " + sbdb.DBTableName("SAMPLES") + " WHERE well_id=? AND samp_id=?";
        try (java.sql.PreparedStatement ps = sbdb.getDatabase().prepareStatement(sql)) {
            ps.setInt(1, wellID);
            ps.setInt(2, sampID);
            try (ResultSet rs = ps.executeQuery()) {
                // Read with no well: getDepth prefers the base, getWellID gives 0 and the display
                // units stay 'M'.
                return rs.next() ? read(null, rs) : null;
            }
        }
    }

    /**
     * Sets the sample's depths (metres, either may be null) in memory, as for workspace samples
     * moved between top and base; units become its display units.
     */
    public void setDepth(Double top, Double base, char units) {
        // No conversion is done: top and base must already be in metres. units only sets how they
        // are shown.
        topDepth = top;
        baseDepth = base;
        displayUnits = units;
    }

    /** Takes a workspace sample's label and lithology into this (database) sample of the well. */
    public void update(Well dbWell, Sample ws) throws SQLException, util.SBException {
        // Only the label is taken from the workspace sample. Depths and type stay this sample's
        // own.
        dbWell.updateSample(this, Builder.copyOf(this).label(ws.label));
        // An empty workspace lithology leaves this sample's lithology as it is, both in memory and
        // in the database.
        if (!ws.lithology.getLithology().isEmpty()) {
            lithology = ws.lithology.copy();
            lithology.store(dbWell.getDataModel(), dbWell.getWellID(), sampID);
        }
        ws.status = STORED;
    }

    /** Deletes the sample's lithology rows (for a workspace sample only in memory). */
    public void deleteLithology(int wellID) throws SQLException {
        // Rows are deleted only when the sample has a well with a data model and a positive ID.
        // Otherwise only the memory copy is cleared.
        if (well != null && well.getDataModel() != null && sampID > 0) {
            String sql = "DELETE FROM " + well.getDataModel().DBTableName("SBSLITH") + " WHERE samp_id=?";
            try (java.sql.PreparedStatement ps = well.getDataModel().getDatabase().prepareStatement(sql)) {
                ps.setInt(1, sampID);
                ps.executeUpdate();
            }
        }
        lithology = new SampleLithology();
    }

    /**
     * The names of the interpretation's zones the sample lies in: chronostratigraphy and
     * lithostratigraphy, and with full the biozones and sequences too; comma separated.
     */
    public String getStratigraphy(WellInterp interp, boolean full) {
        if (interp == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // The order of this list is the order the zone names appear in the result.
        int[] types = full ? new int[]{3, 2, 4, 10} : new int[]{3, 2};
        for (int t : types) {
            for (IGDIntervalZone z : interp.getIGDList(t)) {
                // A zone with no top or no base sample is open on that side; see covers().
                if (covers(z.getTopSample(), z.getBaseSample())) {
                    if (sb.length() > 0) {
                        sb.append(", ");
                    }
                    sb.append(z.getNameString());
                }
            }
        }
        return sb.toString();
    }

    /** The palaeoenvironments of the interpretation the sample lies in, comma separated. */
    public String getPalenv(WellInterp interp, boolean full) {
        if (interp == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (IGDIntervalEnv e : interp.getEnvs()) {
            if (covers(e.getTopSample(), e.getBaseSample())) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(e);
            }
        }
        return sb.toString();
    }

    /** True when the sample lies between two samples (depth order; a missing one is open). */
    private boolean covers(Sample top, Sample base) {
        double d = getDepth();
        double t = top == null ? Double.NEGATIVE_INFINITY : top.getDepth();
        double b = base == null ? Double.POSITIVE_INFINITY : base.getDepth();
        // min/max accept the two bounds in either order, and 1e-6 m of slack keeps a sample at a
        // bound inside. For example, bounds 1000 and 1200 cover a sample at 1000.
        return d >= Math.min(t, b) - 1e-6 && d <= Math.max(t, b) + 1e-6;
    }

    /** The analysis of the suite analyID, or null. */
    public Smpdtl getSmpdtl(int analyID) {
        for (Smpdtl d : analyses) {
            if (d.getAnalyID() == analyID) {
                return d;
            }
        }
        return null;
    }

    public Smpdtl getAnalysis(int analyID) {
        return getSmpdtl(analyID);
    }

    /**
     * Adds an analysis of the suite to the sample and writes it: its state, label, notes, source,
     * picker, weight, coarse/medium/fine counts, distal and proximal environment and field-of-view
     * count.
     */
    public Smpdtl addDtl(int wellID, AnalystHeader hdr, Smpdtl.AnalysisType type, String label, String notes,
            String source, String picker, float weight, float coarse, float medium, float fine, int distal,
            int proximal, int fov) throws SQLException {
        SBdb db = well == null ? null : well.getDataModel();
        // A weight of 0 is stored as null (no weight). The coarse, medium and fine counts are kept
        // as given, even when 0.
        Smpdtl d = new Smpdtl(db, this, hdr, label, notes, source, picker, distal, proximal, fov,
                weight == 0f ? null : weight, coarse, medium, fine, null, type);
        // The row is written before the list changes, so a failed insert leaves the analyses list
        // as it was.
        d.insert(wellID, sampID);
        analyses.add(d);
        return d;
    }

    /** Deletes an analysis with its occurrences. */
    public void deleteDtl(int wellID, int analyID, Smpdtl dtl) throws SQLException, util.SBException {
        SBdb db = dtl.getDatabase();
        // Occurrence rows are deleted before the analysis row they belong to. Outside the database
        // only the memory list changes.
        for (String t : Well.inDb(db) ? new String[]{"TAXONOCC", "SMPDTL"} : new String[0]) {
            String sql = "DELETE FROM " + db.DBTableName(t) + " WHERE samp_id=? AND analy_id=?";
            try (java.sql.PreparedStatement ps = db.getDatabase().prepareStatement(sql)) {
                ps.setInt(1, sampID);
                ps.setInt(2, analyID);
                ps.executeUpdate();
            }
        }
        analyses.remove(dtl);
    }

    /** Moves the sample's analysis of one suite to another suite (refused when it has one there). */
    public void moveDtl(int wellID, AnalystHeader from, AnalystHeader to) throws SQLException, util.SBException {
        Smpdtl d = getSmpdtl(from.getAnalyID());
        if (d == null) {
            return;
        }
        // Refused so that the sample never holds two analyses of the same suite.
        if (getSmpdtl(to.getAnalyID()) != null) {
            throw new util.SBException("Sample " + this + " already has an analysis for " + to);
        }
        SBdb db = d.getDatabase();
        for (String t : Well.inDb(db) ? new String[]{"TAXONOCC", "SMPDTL"} : new String[0]) {
            String sql = "UPDATE " + db.DBTableName(t) + " SET analy_id=? WHERE samp_id=? AND analy_id=?";
            try (java.sql.PreparedStatement ps = db.getDatabase().prepareStatement(sql)) {
                ps.setInt(1, to.getAnalyID());
                ps.setInt(2, sampID);
                ps.setInt(3, from.getAnalyID());
                ps.executeUpdate();
            }
        }
        // The moved analysis replaces the old one at the same index, so list order is kept.
        int i = analyses.indexOf(d);
        Smpdtl moved = d.withHeader(to);
        analyses.set(i, moved);
    }

    /**
     * Merges an analysis into the sample's analysis of another suite: its occurrences move
     * there (or the analysis is moved when the sample has none in that suite).
     */
    public void mergeDtl(int wellID, Smpdtl dtl, AnalystHeader to) throws SQLException, util.SBException {
        Smpdtl target = getSmpdtl(to.getAnalyID());
        // With no analysis in the target suite, merging is a plain move.
        if (target == null) {
            moveDtl(wellID, dtl.getHeader(), to);
            return;
        }
        // The source occurrences are loaded first so they can be copied before the source analysis
        // is deleted.
        dtl.load(wellID);
        target.addOccs(wellID, dtl.getOccurUnsorted());
        deleteDtl(wellID, dtl.getAnalyID(), dtl);
    }

    public Double getTopDepth() {
        return topDepth;
    }

    public Double getBaseDepth() {
        return baseDepth;
    }

    public Double getTopDepth(char units) {
        return topDepth == null ? null : fromM(topDepth, units);
    }

    public Double getBaseDepth(char units) {
        return baseDepth == null ? null : fromM(baseDepth, units);
    }

    public boolean hasTopDepth() {
        return topDepth != null;
    }

    public boolean hasBaseDepth() {
        return baseDepth != null;
    }

    public boolean hasDepth() {
        return topDepth != null || baseDepth != null;
    }

    /**
     * The depth (metres) the sample stands at: its top where the database uses sample tops, else
     * its base; the other one when the preferred one is missing.
     */
    public double getDepth() {
        boolean tops = well != null && well.useSampleTops();
        // For example, with sample tops, top null and base 1200 gives 1200. With no depth at all
        // the result is 0.0, which sorts as if the sample were at 0.
        Double d = tops ? (topDepth != null ? topDepth : baseDepth) : (baseDepth != null ? baseDepth : topDepth);
        return d == null ? 0.0 : d;
    }

    public double getDepth(char units) {
        return fromM(getDepth(), units);
    }

    public SampleType getType() {
        return type;
    }

    public void setType(SampleType type) throws util.SBException {
        this.type = type;
    }

    public String getTypeString() {
        return type.getAbr();
    }

    /** The type text as read from the source (workspace import), before it was parsed. */
    public String getDonorSampleType() {
        return donorSampleType;
    }

    public String getLabel() {
        return label;
    }

    public SampleLithology getLithology() {
        return lithology;
    }

    /** Replaces this sample's lithology by a copy of the given one. */
    public void copyLithology(SampleLithology lith) {
        lithology = lith.copy();
    }

    void setLithology(SampleLithology lith) {
        // Unlike copyLithology, this shares the given object with the caller.
        lithology = lith;
    }

    /** The sample's analyses, in analysis order. */
    public List<Smpdtl> getSmpdtls() {
        // This is the live list: changes made through it change the sample. getAnalysesCopy gives
        // a snapshot.
        return analyses;
    }

    public List<Smpdtl> getAnalysesCopy() {
        return new ArrayList<>(analyses);
    }

    public void addDtl(Smpdtl dtl) {
        analyses.add(dtl);
    }

    void removeDtl(Smpdtl dtl) {
        analyses.remove(dtl);
    }

    /** True when one of the sample's analyses belongs to the discipline. */
    public boolean hasDisciplineData(char discID) {
        for (Smpdtl d : analyses) {
            if (d.getDiscID() == discID) {
                return true;
            }
        }
        return false;
    }

    public int getCreatorID() {
        return creatorID;
    }

    public java.util.Date getCreated() {
        return created;
    }

    public int getModifierID() {
        return modifierID;
    }

    public java.util.Date getModified() {
        return modified;
    }

    @Override
    public java.awt.Color getStatus() {
        return status;
    }

    public void setStatus(java.awt.Color status) {
        this.status = status;
    }

    public boolean hasAgeData(int interpID) {
        Age a = ages.get(interpID);
        return a != null && (a.age != null || a.ageBelow != null || a.ratio != null);
    }

    public Double getAge(int interpID) {
        Age a = ages.get(interpID);
        return a == null ? null : a.age;
    }

    public Double getAgeBelow(int interpID) {
        Age a = ages.get(interpID);
        return a == null ? null : a.ageBelow;
    }

    public Float getAgeErrorPlus(int interpID) {
        Age a = ages.get(interpID);
        return a == null ? null : a.errorPlus;
    }

    public Float getAgeErrorMinus(int interpID) {
        Age a = ages.get(interpID);
        return a == null ? null : a.errorMinus;
    }

    public Double getRatio(int interpID) {
        Age a = ages.get(interpID);
        return a == null ? null : a.ratio;
    }

    public com.stratadata.model3.well.SectionType getSectionType() {
        return well == null ? com.stratadata.model3.well.SectionType.WELL : well.getSectionType();
    }

    /** Orders by depth: downwards in a well, upwards (by height) in an outcrop; then by type. */
    @Override
    public int compareTo(Sample o) {
        int c = Double.compare(getDepth(), o.getDepth());
        if (getSectionType() == com.stratadata.model3.well.SectionType.OUTCROP) {
            // Outcrops are ordered by height, so the depth order is reversed. The tie-breaks below
            // are not reversed.
            c = -c;
        }
        if (c == 0) {
            // A sample with no top falls back to its getDepth value. Type is compared last, so
            // same-depth samples of one type compare as equal.
            c = Double.compare(topDepth == null ? getDepth() : topDepth, o.topDepth == null ? o.getDepth() : o.topDepth);
        }
        if (c == 0) {
            c = type.compareTo(o.type);
        }
        return c;
    }

    /** The sample as text with its depths in the given units. */
    public String toString(char units) {
        return toString(units, true, true);
    }

    /** The sample's depths in the given units, with its type and label when asked. */
    public String toString(char units, boolean withType, boolean withLabel) {
        // The factory takes the type flag before the label flag. This passes them through in that
        // order.
        return com.stratadata.model3.well.sample.SampleStringFactory.toString(this,
                units == 'F' ? com.stratadata.util.depth.DepthUnits.F : com.stratadata.util.depth.DepthUnits.M,
                true, withType, withLabel, false, null, null);
    }

    /** The sample's depths in the given units, with the units, label and type when asked. */
    public String toString(char units, boolean showUnits, boolean showLabel, boolean showType) {
        // This method's label and type parameters are swapped relative to the factory's order.
        return com.stratadata.model3.well.sample.SampleStringFactory.toString(this,
                units == 'F' ? com.stratadata.util.depth.DepthUnits.F : com.stratadata.util.depth.DepthUnits.M,
                showUnits, showType, showLabel, false, null, null);
    }

    /**
     * The sample's text as {@link #toString(char, boolean, boolean, boolean)}, with its depths
     * replaced by the given top and base (metres, e.g. corrected depths) where they are not null.
     * showStratigraphy needs an interpretation, which this form is not given, so it adds nothing.
     */
    public String toString(char units, boolean showUnits, boolean showLabel, boolean showType, boolean showStratigraphy,
            Double top, Double base) {
        return com.stratadata.model3.well.sample.SampleStringFactory.toString(this,
                units == 'F' ? com.stratadata.util.depth.DepthUnits.F : com.stratadata.util.depth.DepthUnits.M,
                showUnits, showType, showLabel, top, base);
    }

    @Override
    public String toString() {
        // Uses the display units, with type and label.
        return toString(displayUnits, true, true);
    }

    @Override
    public String statusString() {
        return toString();
    }
}
