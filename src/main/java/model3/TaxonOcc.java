package model3;

import com.stratadata.model3.well.analysis.Situation;
import com.stratadata.model3.well.analysis.SpeciesType;
import com.stratadata.model3.well.analysis.hdr.AbundanceScheme;
import java.awt.Color;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import model3.exception.SuppressedSQLException;
import util.status.SbugsStatus;

/**
 * An occurrence of a taxon in an analysis (row of TAXONOCC): situation, identification ('?'
 * questionable, 'P' positive), species type, counts of the coarse, medium and fine fractions,
 * a subjective abundance, marker flag, preservation, colour, comment and image set.
 */
public class TaxonOcc implements SbugsStatus, Comparable<TaxonOcc> {

    /** The values of an occurrence to be stored. */
    public static class Builder {
        private final SBdb db;
        private final Taxon taxon;
        private Situation situation;
        private boolean questionable;
        private int specType;
        private int coarse;
        private int medium;
        private int fine;
        private String subjAbund = "";
        private boolean marker;
        private String preservation = "";
        private String colour = "";
        private String comment = "";
        private int imageSetID;

        public Builder(SBdb db, Taxon taxon, Situation situation, boolean questionable, int specType) {
            this.db = db;
            this.taxon = taxon;
            // A null situation becomes INSITU, matching how an empty column is read. The situation
            // setter below stores its argument as given.
            this.situation = situation == null ? Situation.INSITU : situation;
            this.questionable = questionable;
            this.specType = specType;
        }

        /** One count: the medium fraction; three counts: coarse, medium and fine. */
        public Builder count(int... counts) {
            // Any length other than one reads the first three values, so it must be at least
            // three. Extra values are ignored.
            if (counts.length == 1) {
                coarse = 0;
                medium = counts[0];
                fine = 0;
            } else {
                coarse = counts[0];
                medium = counts[1];
                fine = counts[2];
            }
            return this;
        }

        public Builder coarse(int coarse) {
            this.coarse = coarse;
            return this;
        }

        public Builder fine(int fine) {
            this.fine = fine;
            return this;
        }

        public Builder subjAbund(String subjAbund) {
            // Null is stored as "", here and in the other text setters, so the row receives ""
            // rather than null.
            this.subjAbund = subjAbund == null ? "" : subjAbund;
            return this;
        }

        public Builder marker(boolean marker) {
            this.marker = marker;
            return this;
        }

        public Builder preservation(String preservation) {
            this.preservation = preservation == null ? "" : preservation;
            return this;
        }

        public Builder colour(String colour) {
            this.colour = colour == null ? "" : colour;
            return this;
        }

        public Builder comment(String comment) {
            this.comment = comment == null ? "" : comment;
            return this;
        }

        public Builder imageSet(int imageSetID) {
            this.imageSetID = imageSetID;
            return this;
        }

        public Builder situation(Situation situation) {
            this.situation = situation;
            return this;
        }

        public Builder questionable(boolean questionable) {
            this.questionable = questionable;
            return this;
        }

        public Builder specType(int specType) {
            this.specType = specType;
            return this;
        }

        public SBdb getDatabase() {
            return db;
        }

        public Taxon getTaxon() {
            return taxon;
        }

        public Situation getSituation() {
            return situation;
        }

        public boolean isQuestionable() {
            return questionable;
        }

        public int getSpecType() {
            return specType;
        }

        public int getCoarse() {
            return coarse;
        }

        public int getMedium() {
            return medium;
        }

        public int getFine() {
            return fine;
        }

        public String getSubAbund() {
            return subjAbund;
        }

        /** Description of the species type, "" for none. */
        public String getSpecTypeString() throws SQLException {
            // Zero or a negative type means none, and no lookup is made.
            if (specType <= 0) {
                return "";
            }
            SpeciesType st = db.getSpeciesTypeService().getSpeciesType(specType).orElse(null);
            return st == null ? "" : st.description();
        }

        public boolean isMarker() {
            return marker;
        }

        public String getPreservation() {
            return preservation;
        }

        public String getColour() {
            return colour;
        }

        public String getComment() {
            return comment;
        }

        public int getImageSetID() {
            return imageSetID;
        }

        /** Stores the occurrence in the analysis (sampID, analyID) of well wellID and returns it. */
        public TaxonOcc insert(int wellID, int sampID, int analyID) throws SQLException {
            return TaxonOcc.insert(db, wellID, sampID, analyID, this);
        }
    }

    private final SBdb db;
    private int occID;
    private int wellID;
    private int sampID;
    private int analyID;
    private Taxon taxon;
    private Situation situation;
    private char identType;
    private int specType;
    private int coarse;
    private int medium;
    private int fine;
    private String subAbund;
    private boolean marker;
    private String preservation;
    private String colour;
    private String comment;
    private int imageSetID;
    private Color status;

    private TaxonOcc(SBdb db) {
        this.db = db;
    }

    /**
     * The column order must match the parameter indices in setValues and the sixteen placeholders
     * in insert. The SET list in update follows the same order, with occ_id as parameter 17.
     */
    private static String columns() {
        return "well_id, samp_id, analy_id, spec_id, situation, ident_type, spec_type, coarse, medium, fine, subabund, marker,"
                + " preservation, colour, comments, image_set_id";
    }

    private static void setValues(PreparedStatement ps, int wellID, int sampID, int analyID, Builder b) throws SQLException {
        ps.setInt(1, wellID);
        ps.setInt(2, sampID);
        ps.setInt(3, analyID);
        ps.setInt(4, b.taxon.getSpecID());
        ps.setString(5, String.valueOf(b.situation.getCode()));
        // '?' for questionable, 'P' otherwise. toBuilder turns the stored character back into the
        // flag by testing for '?'.
        ps.setString(6, b.questionable ? "?" : "P");
        ps.setInt(7, b.specType);
        ps.setInt(8, b.coarse);
        ps.setInt(9, b.medium);
        ps.setInt(10, b.fine);
        ps.setString(11, b.subjAbund);
        ps.setBoolean(12, b.marker);
        ps.setString(13, b.preservation);
        ps.setString(14, b.colour);
        ps.setString(15, b.comment);
        ps.setInt(16, b.imageSetID);
    }

    private void take(Builder b) {
        taxon = b.taxon;
        situation = b.situation;
        identType = b.questionable ? '?' : 'P';
        specType = b.specType;
        coarse = b.coarse;
        medium = b.medium;
        fine = b.fine;
        subAbund = b.subjAbund;
        marker = b.marker;
        preservation = b.preservation;
        colour = b.colour;
        comment = b.comment;
        imageSetID = b.imageSetID;
    }

    /** Stores a new occurrence in the analysis of suite analyID on sample sampID of well wellID. */
    public static TaxonOcc insert(SBdb db, int wellID, int sampID, int analyID, Builder b) throws SQLException {
        TaxonOcc occ = new TaxonOcc(db);
        // Generated keys are requested so the new occ_id can be read back.
        try (PreparedStatement ps = db.getTaxaConnection().prepareStatement("INSERT INTO " + db.DBTableName("TAXONOCC") + " (" + columns()
                + ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", Statement.RETURN_GENERATED_KEYS)) {
            setValues(ps, wellID, sampID, analyID, b);
            ps.executeUpdate();
            try (ResultSet rs = ps.getGeneratedKeys()) {
                // The first column of the first generated-key row is taken as occ_id.
                rs.next();
                occ.occID = rs.getInt(1);
            }
        }
        // These are set only after the insert succeeded. A failure throws before any occurrence is
        // returned.
        occ.wellID = wellID;
        occ.sampID = sampID;
        occ.analyID = analyID;
        occ.take(b);
        return occ;
    }

    private static TaxonOcc read(SBdb db, ResultSet rs) throws SQLException {
        TaxonOcc o = new TaxonOcc(db);
        o.occID = rs.getInt("OCC_ID");
        o.wellID = rs.getInt("WELL_ID");
        o.sampID = rs.getInt("SAMP_ID");
        o.analyID = rs.getInt("ANALY_ID");
        o.taxon = db.getTaxon(rs.getInt("SPEC_ID"));
        String sit = rs.getString("SITUATION");
        // A null or empty column reads as INSITU. Otherwise only the first character is decoded.
        o.situation = sit == null || sit.isEmpty() ? Situation.INSITU : Situation.fromCode(sit.charAt(0));
        String it = rs.getString("IDENT_TYPE");
        // A null or empty column reads as positive.
        o.identType = it == null || it.isEmpty() ? 'P' : it.charAt(0);
        o.specType = rs.getInt("SPEC_TYPE");
        o.coarse = rs.getInt("COARSE");
        o.medium = rs.getInt("MEDIUM");
        o.fine = rs.getInt("FINE");
        // Text columns are kept as read and may be null, unlike builder values set through the
        // setters. The abundance getters below allow for null.
        o.subAbund = rs.getString("SUBABUND");
        o.marker = rs.getBoolean("MARKER");
        o.preservation = rs.getString("PRESERVATION");
        o.colour = rs.getString("COLOUR");
        o.comment = rs.getString("COMMENTS");
        o.imageSetID = rs.getInt("IMAGE_SET_ID");
        return o;
    }

    /** Occurrences read with the given WHERE clause and its parameters. */
    public static List<TaxonOcc> load(SBdb db, String where, Object... args) throws SQLException {
        List<TaxonOcc> list = new ArrayList<>();
        // The clause is appended as given. The args bind to its placeholders in order, so their
        // number must match.
        try (PreparedStatement ps = db.getTaxaConnection().prepareStatement("SELECT * FROM " + db.DBTableName("TAXONOCC") + " " + where)) {
            for (int i = 0; i < args.length; i++) {
                ps.setObject(i + 1, args[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    list.add(read(db, rs));
                }
            }
        }
        return list;
    }

    /** The occurrences of the analysis of suite analyID on sample sampID, in the order they were stored. */
    public static List<TaxonOcc> loadAnalysis(SBdb db, int sampID, int analyID) throws SQLException {
        // Ordered by occ_id.
        return load(db, "WHERE samp_id=? AND analy_id=? ORDER BY occ_id", sampID, analyID);
    }

    /** A builder holding this occurrence's values. */
    public Builder toBuilder() {
        return toBuilder(db, taxon);
    }

    /** A builder holding this occurrence's values, to be stored in the model db as an occurrence of taxon. */
    public Builder toBuilder(SBdb db, Taxon taxon) {
        // Fields are copied directly rather than through the setters, so null strings read from
        // the database stay null here. A null situation still becomes INSITU in the constructor.
        Builder b = new Builder(db, taxon, situation, identType == '?', specType);
        b.coarse = coarse;
        b.medium = medium;
        b.fine = fine;
        b.subjAbund = subAbund;
        b.marker = marker;
        b.preservation = preservation;
        b.colour = colour;
        b.comment = comment;
        b.imageSetID = imageSetID;
        return b;
    }

    /** Writes the values of b into this occurrence's row. */
    public void update(Builder b) throws SQLException {
        try (PreparedStatement ps = db.getTaxaConnection().prepareStatement("UPDATE " + db.DBTableName("TAXONOCC")
                + " SET well_id=?, samp_id=?, analy_id=?, spec_id=?, situation=?, ident_type=?, spec_type=?, coarse=?, medium=?, fine=?,"
                + " subabund=?, marker=?, preservation=?, colour=?, comments=?, image_set_id=? WHERE occ_id=?")) {
            // Well, sample and analysis stay those of this occurrence. Only the builder's values,
            // taxon included, are written.
            setValues(ps, wellID, sampID, analyID, b);
            ps.setInt(17, occID);
            ps.executeUpdate();
        }
        // The fields change only after the row was written, so a failed update leaves the object
        // as it was.
        take(b);
    }

    /** Deletes this occurrence's row. */
    public void delete() throws SQLException {
        try (PreparedStatement ps = db.getTaxaConnection().prepareStatement("DELETE FROM " + db.DBTableName("TAXONOCC") + " WHERE occ_id=?")) {
            ps.setInt(1, occID);
            ps.executeUpdate();
        }
    }

    public SBdb getDatabase() {
        return db;
    }

    public int getOccID() {
        return occID;
    }

    public int getWellID() {
        return wellID;
    }

    public int getSampID() {
        return sampID;
    }

    public int getAnalyID() {
        return analyID;
    }

    public Taxon getTaxon() {
        return taxon;
    }

    public int getSpecID() {
        // 0 when there is no taxon.
        return taxon == null ? 0 : taxon.getSpecID();
    }

    public Situation getSituation() {
        return situation;
    }

    public boolean getReworked() {
        return situation == Situation.RW;
    }

    public boolean getCaved() {
        return situation == Situation.CV;
    }

    /** '?' questionable, 'P' positive. */
    public char getIdentType() {
        return identType;
    }

    public boolean getQuestionable() {
        return identType == '?';
    }

    public int getSpecType() {
        return specType;
    }

    /** Description of the species type, "" for none. */
    public String getSpecTypeString() throws SQLException {
        if (specType <= 0) {
            return "";
        }
        SpeciesType st = db.getSpeciesTypeService().getSpeciesType(specType).orElse(null);
        return st == null ? "" : st.description();
    }

    public int getCoarse() {
        return coarse;
    }

    public int getMedium() {
        return medium;
    }

    public int getFine() {
        return fine;
    }

    public int getTotalCount() {
        return coarse + medium + fine;
    }

    /** Counts of the fractions, "c/m/f", or the medium count alone when only it is set; "" when none. */
    public String getSplitCountString() {
        // Counts 0/5/0 give "5", and 2/5/1 give "2/5/1".
        if (getTotalCount() == 0) {
            return "";
        }
        if (coarse == 0 && fine == 0) {
            return "" + medium;
        }
        return coarse + "/" + medium + "/" + fine;
    }

    public String getSubAbund() {
        return subAbund;
    }

    /** The subjective abundance, never null; "+" for an occurrence outside the count when plus. */
    public String getSubAbund(boolean plus) {
        // A stored abundance always wins. "+" is supplied only when it is empty.
        if (subAbund != null && !subAbund.isEmpty()) {
            return subAbund;
        }
        return plus && isOutsideCount() ? "+" : "";
    }

    /** The subjective abundance, or the scheme's entry for the total count when there is none. */
    public String getSubAbund(AbundanceScheme scheme) {
        // A stored abundance wins. Otherwise, with a scheme and a positive total, the scheme's
        // entry for the total is returned.
        if ((subAbund == null || subAbund.isEmpty()) && scheme != null && getTotalCount() > 0) {
            return scheme.getSubjAbundByCount(getTotalCount());
        }
        return subAbund == null ? "" : subAbund;
    }

    /** Sets the subjective abundance and the situation / identification flags, in the database. */
    public void setSubjAbund(String abr, boolean rw, boolean cv, boolean questionable) throws SQLException, util.SBException {
        // An occurrence cannot be both, so this is rejected before anything is written.
        if (rw && cv) {
            throw new util.SBException("An occurrence is either reworked or caved, not both: " + taxon);
        }
        Builder b = toBuilder();
        b.subjAbund(abr);
        // Both flags together were rejected above. With neither flag set, a stored RW or CV falls
        // back to INSITU, and any other situation is kept.
        b.situation(rw ? Situation.RW : cv ? Situation.CV : situation == Situation.RW || situation == Situation.CV ? Situation.INSITU : situation);
        b.questionable(questionable);
        // The whole row is rewritten from the builder, keeping the other values of this
        // occurrence.
        update(b);
    }

    public boolean isMarker() {
        return marker;
    }

    /** A marker (e.g. an added spike) is a counting artifact and is left out of totals. */
    public boolean isCountingArtifact() {
        return marker;
    }

    /** Present but outside the count: no counts and no subjective abundance other than "+". */
    public boolean isOutsideCount() {
        // A "+" abundance still counts as outside the count, as does none at all.
        return getTotalCount() == 0 && (subAbund == null || subAbund.isEmpty() || "+".equals(subAbund));
    }

    /**
     * The count used in totals: the counts, or for a subjective abundance the count its
     * scheme entry stands for.
     */
    public int getDerivedCount(AbundanceScheme scheme) {
        // Counts take precedence over a subjective abundance.
        if (getTotalCount() > 0) {
            return getTotalCount();
        }
        if (scheme != null && subAbund != null && !subAbund.isEmpty()) {
            return scheme.getCountBySubjAbund(subAbund);
        }
        return 0;
    }

    /** Derived count with each fraction's count multiplied by the analysis' factor for it (0 = 1). */
    public double getDerivedCount(AbundanceScheme scheme, double coarseFactor, double mediumFactor, double fineFactor) {
        // With no counts the factors are not applied. The scheme's count for the subjective
        // abundance is returned unscaled.
        if (getTotalCount() == 0) {
            return getDerivedCount(scheme);
        }
        // A factor of zero or less counts as 1. With counts 2/10/0 and factors 4, 0 and 2, the
        // result is 2*4 + 10*1 + 0*2 = 18.
        return coarse * (coarseFactor > 0 ? coarseFactor : 1) + medium * (mediumFactor > 0 ? mediumFactor : 1)
                + fine * (fineFactor > 0 ? fineFactor : 1);
    }

    /** Abundance as written in lists: subjective abundance or counts, then '?' and the situation. */
    public String toAbnString() {
        String s = getSubAbund(true);
        if (s.isEmpty()) {
            s = getSplitCountString();
        }
        // The '?' follows the abundance and precedes the situation abbreviation. For example,
        // counts 2/5/1 marked questionable give "2/5/1?" followed by the abbreviation.
        if (identType == '?') {
            s += "?";
        }
        return s + situation.getAbr();
    }

    /** Taxon name and abundance, for matching lists. */
    public String toLinkString(boolean showAuthor, boolean showCategory) {
        return (taxon == null ? "" : taxon.toString(showAuthor, showCategory)) + " " + toAbnString();
    }

    public String getPreservation() {
        return preservation;
    }

    public String getColour() {
        return colour;
    }

    public String getComment() {
        return comment;
    }

    public int getImageSetID() {
        return imageSetID;
    }

    /** Situation, identification and species type written as qualifiers, e.g. "? Rw". */
    public String getAllQualifiers() {
        StringBuilder sb = new StringBuilder();
        if (identType == '?') {
            sb.append('?');
        }
        String specTypeString;
        // The method declares no checked exception, so a lookup failure is rethrown unchecked,
        // without rollback.
        try {
            specTypeString = getSpecTypeString();
        } catch (SQLException e) {
            throw SuppressedSQLException.withoutRollback(e);
        }
        // Null or empty parts are skipped, and a space goes only between parts.
        for (String s : new String[]{situation.getAbr(), specTypeString}) {
            if (s != null && !s.isEmpty()) {
                sb.append(sb.length() > 0 ? " " : "").append(s);
            }
        }
        return sb.toString();
    }

    /** Points the occurrence (of analysis analyID on sample sampID of well wellID) at image set imageSetID. */
    public void updateImageSet(int wellID, int analyID, int sampID, int imageSetID) throws SQLException {
        try (PreparedStatement ps = db.getTaxaConnection().prepareStatement("UPDATE " + db.DBTableName("TAXONOCC")
                + " SET image_set_id=? WHERE occ_id=? AND well_id=? AND analy_id=? AND samp_id=?")) {
            ps.setInt(1, imageSetID);
            ps.setInt(2, occID);
            ps.setInt(3, wellID);
            ps.setInt(4, analyID);
            ps.setInt(5, sampID);
            ps.executeUpdate();
        }
        // This commits; setImageSetID below does not. The row matches only when occ_id, well,
        // analysis and sample all agree. The parameter order here is well, analysis, sample.
        db.commit();
        this.imageSetID = imageSetID;
    }

    /** Sets the image set of the occurrence, in the database. */
    public void setImageSetID(int imageSetID) throws SQLException {
        try (PreparedStatement ps = db.getTaxaConnection().prepareStatement("UPDATE " + db.DBTableName("TAXONOCC") + " SET image_set_id=? WHERE occ_id=?")) {
            ps.setInt(1, imageSetID);
            ps.setInt(2, occID);
            ps.executeUpdate();
        }
        this.imageSetID = imageSetID;
    }

    @Override
    public Color getStatus() {
        return status;
    }

    public void setStatus(Color status) {
        this.status = status;
    }

    /** Taxon name (with author and category as asked) and abundance. */
    public String toString(boolean showAuthor, boolean showCategory) {
        return toLinkString(showAuthor, showCategory);
    }

    @Override
    public String toString() {
        return toLinkString(false, false);
    }

    @Override
    public String statusString() {
        return toString();
    }

    /**
     * Occurrences of one database taxon (a workspace occurrence's by the taxon it is linked to) with
     * the same situation, identification and specimen type compare equal, so that a workspace
     * occurrence pairs with its database one; others order by that taxon's ID (-1 unlinked).
     */
    @Override
    public int compareTo(TaxonOcc o) {
        int c = Integer.compare(dbSpecID(), o.dbSpecID());
        if (c == 0) {
            // A null situation sorts before every situation.
            c = Integer.compare(situation == null ? -1 : situation.ordinal(), o.situation == null ? -1 : o.situation.ordinal());
        }
        if (c == 0) {
            c = Character.compare(identType, o.identType);
        }
        return c != 0 ? c : Integer.compare(specType, o.specType);
    }

    private int dbSpecID() {
        // In a workspace the linked database taxon is compared, so a workspace occurrence and its
        // database counterpart get the same ID. No taxon, or no link, gives -1.
        Taxon t = taxon != null && db != null && db.isWorkspace() ? taxon.getLink() : taxon;
        return t == null ? -1 : t.getSpecID();
    }
}
