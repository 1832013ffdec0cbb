package model3;

import com.stratadata.model3.Discipline;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoableEdit;
import com.stratadata.model3.well.analysis.Situation;
import com.stratadata.model3.well.analysis.hdr.AbundanceScheme;
import util.SBException;
import util.status.SbugsStatus;

/**
 * One analysis of a sample (SMPDTL row): the analyst suite it belongs to, its state
 * (prepared, analysed, barren), size-fraction counts, weight and notes, and its taxon
 * occurrences.
 */
public class Smpdtl extends WeakObservable implements SbugsStatus, Comparable<Smpdtl> {

    /** State of an analysis, stored by its first letter in SMPDTL.anal_type. */
    public enum AnalysisType {
        PREPARED('P', "Prepared"),
        ANALYSED('A', "Analysed"),
        BARREN('B', "Barren");

        private final char code;
        private final String string;

        AnalysisType(char code, String string) {
            this.code = code;
            this.string = string;
        }

        public char getCode() {
            return code;
        }

        public String getString() {
            return string;
        }

        /**
         * Only the first character counts, so "A" and "Analysed" both give ANALYSED. A null, empty
         * or unknown code gives PREPARED.
         */
        public static AnalysisType fromCode(String s) {
            if (s != null && !s.isEmpty()) {
                for (AnalysisType t : values()) {
                    if (t.code == s.charAt(0)) {
                        return t;
                    }
                }
            }
            return PREPARED;
        }

        @Override
        public String toString() {
            return string;
        }
    }

    /**
     * An undoable addition (or, with added false, deletion) of one occurrence: undo removes
     * (re-adds) its row, redo does it again.
     */
    public class OccAddDelete extends AbstractUndoableEdit {

        private TaxonOcc occurrence;
        private final TaxonOcc.Builder values;
        private final boolean added;
        private final int wellID;

        OccAddDelete(TaxonOcc occurrence, int wellID, boolean added) {
            this.occurrence = occurrence;
            // The values are taken when the edit is made, so re-adding a deleted occurrence writes
            // the values it had then.
            this.values = occurrence.toBuilder();
            this.wellID = wellID;
            this.added = added;
        }

        public TaxonOcc getOccurrence() {
            return occurrence;
        }

        private void remove() {
            try {
                occurrence.delete();
                occurrences.remove(occurrence);
                updateStatus();
                sbdb.commit();
            } catch (SQLException e) {
                throw new CannotUndoException();
            }
        }

        private void add() {
            try {
                // Re-adding makes a new row and object, so getOccurrence answers the new
                // occurrence after this runs.
                occurrence = values.insert(wellID, sample.getSampID(), header.getAnalyID());
                occurrences.add(occurrence);
                updateStatus();
                sbdb.commit();
            } catch (SQLException e) {
                throw new CannotRedoException();
            }
        }

        @Override
        public void undo() throws CannotUndoException {
            // super.undo() checks the edit's state first, so an edit that cannot be undone throws
            // before any row changes.
            super.undo();
            if (added) {
                remove();
            } else {
                add();
            }
            notifyObservers();
        }

        @Override
        public void redo() throws CannotRedoException {
            super.redo();
            if (added) {
                add();
            } else {
                remove();
            }
            notifyObservers();
        }

        @Override
        public String getPresentationName() {
            return (added ? "Add " : "Delete ") + occurrence;
        }
    }

    /** An undoable change of an occurrence's values: undo writes the old values back. */
    private class OccChange extends AbstractUndoableEdit {

        private final TaxonOcc occurrence;
        private final TaxonOcc.Builder before;
        private final TaxonOcc.Builder after;

        OccChange(TaxonOcc occurrence, TaxonOcc.Builder before, TaxonOcc.Builder after) {
            this.occurrence = occurrence;
            // Both builders hold every value of the occurrence, so undo restores all of them and
            // not only the ones that changed.
            this.before = before;
            this.after = after;
        }

        @Override
        public void undo() throws CannotUndoException {
            super.undo();
            try {
                occurrence.update(before);
                sbdb.commit();
            } catch (SQLException e) {
                throw new CannotUndoException();
            }
            notifyObservers();
        }

        @Override
        public void redo() throws CannotRedoException {
            super.redo();
            try {
                occurrence.update(after);
                sbdb.commit();
            } catch (SQLException e) {
                throw new CannotRedoException();
            }
            notifyObservers();
        }

        @Override
        public String getPresentationName() {
            return "Edit " + occurrence;
        }
    }

    /** Orders in which an analysis's occurrences can be listed. */
    public enum SortOrder {
        ASCENDING, SORT_GENUS, SORT_SPECIES, SORT_CATEGORY, SORT_ABUND, SORT_ALPHACODE, SORT_SIPMCODE
    }

    private final SBdb sbdb;
    private final Sample sample;
    private final AnalystHeader header;
    private AnalysisType analysisType;
    private String label = "";
    private String notes = "";
    private String source = "";
    private String picker = "";
    private int distal;
    private int proximal;
    private int fov;
    private Float weight;
    private float coarse;
    private float medium;
    private float fine;
    private int creatorID;
    private java.util.Date created;
    private int modifierID;
    private java.util.Date modified;
    private java.util.Date updated;
    private java.awt.Color status = NOTSTORED;
    final List<TaxonOcc> occurrences = new ArrayList<>();

    /** A new analysis held in memory (workspace), not yet written. */
    public Smpdtl(SBdb sbdb, Sample sample, AnalystHeader header, String label, String notes, String source,
            String picker, int distal, int proximal, int fov, Float weight, Float coarse, Float medium, Float fine,
            Audit audit, AnalysisType type) {
        this.sbdb = sbdb;
        this.sample = sample;
        this.header = header;
        // Null texts become "" and null size fractions become 0. Weight stays null, meaning none
        // was given.
        this.label = label == null ? "" : label;
        this.notes = notes == null ? "" : notes;
        this.source = source == null ? "" : source;
        this.picker = picker == null ? "" : picker;
        this.distal = distal;
        this.proximal = proximal;
        this.fov = fov;
        this.weight = weight;
        this.coarse = coarse == null ? 0f : coarse;
        this.medium = medium == null ? 0f : medium;
        this.fine = fine == null ? 0f : fine;
        this.analysisType = type == null ? AnalysisType.PREPARED : type;
        // Without an audit, creator and dates stay 0 and null until insert stamps them.
        if (audit != null) {
            creatorID = audit.getCreator();
            created = audit.getCreated();
            modifierID = audit.getModifier();
            modified = audit.getModified();
        }
    }

    /**
     * Writes a copy of a workspace analysis into the database sample sampID of well wellID, under
     * the database suite hdr.
     */
    public Smpdtl(Statement stmt, SBdb db, SBdb ws, Smpdtl wsDtl, int wellID, int sampID, AnalystHeader hdr)
            throws SQLException, SBException {
        // Passing a null audit makes the database copy take the current user and time from insert.
        // Occurrences are not copied.
        this(db, db.getWell(wellID).getSample(sampID), hdr, wsDtl.label, wsDtl.notes, wsDtl.source, wsDtl.picker,
                wsDtl.distal, wsDtl.proximal, wsDtl.fov, wsDtl.weight, wsDtl.coarse, wsDtl.medium, wsDtl.fine, null,
                wsDtl.analysisType);
        insert(wellID, sampID);
    }

    /**
     * Every value is left at its default and analysisType is null, so callers set the state
     * themselves.
     */
    private Smpdtl(SBdb sbdb, Sample sample, AnalystHeader header) {
        this.sbdb = sbdb;
        this.sample = sample;
        this.header = header;
    }

    /** A copy of this analysis for another model's sample and suite (occurrences not copied). */
    Smpdtl copyTo(SBdb db, Sample s, AnalystHeader h) {
        // Audit values and status are not copied, so the copy stays NOTSTORED until it is
        // inserted.
        Smpdtl d = new Smpdtl(db, s, h);
        d.analysisType = analysisType;
        d.label = label;
        d.notes = notes;
        d.source = source;
        d.picker = picker;
        d.distal = distal;
        d.proximal = proximal;
        d.fov = fov;
        d.weight = weight;
        d.coarse = coarse;
        d.medium = medium;
        d.fine = fine;
        return d;
    }

    /**
     * The analyst's environment for this analysis in a scheme: the distal and proximal terms,
     * "distal : proximal", or one of them when the other is unset or the same.
     */
    public String getEnvString(EnvScheme scheme) {
        if (scheme == null) {
            return "";
        }
        // Class numbers are 1-based and 0 means unset. For example, distal 2 gives getTerm(1), and
        // a number above getNClasses() gives "".
        String d = distal > 0 && distal <= scheme.getNClasses() ? scheme.getTerm(distal - 1) : "";
        String p = proximal > 0 && proximal <= scheme.getNClasses() ? scheme.getTerm(proximal - 1) : "";
        // Terms that are equal apart from case show once, not as "x : x".
        if (d.isEmpty() || p.isEmpty() || d.equalsIgnoreCase(p)) {
            return d.isEmpty() ? p : d;
        }
        return d + " : " + p;
    }

    /** The same analysis under another suite (after its rows were moved there). */
    Smpdtl withHeader(AnalystHeader h) {
        Smpdtl d = new Smpdtl(sbdb, sample, h);
        d.analysisType = analysisType;
        d.label = label;
        d.notes = notes;
        d.source = source;
        d.picker = picker;
        d.distal = distal;
        d.proximal = proximal;
        d.fov = fov;
        d.weight = weight;
        d.coarse = coarse;
        d.medium = medium;
        d.fine = fine;
        d.creatorID = creatorID;
        d.created = created;
        d.modifierID = modifierID;
        d.modified = modified;
        d.updated = updated;
        d.status = status;
        // The new analysis has its own list but shares the same TaxonOcc objects.
        d.occurrences.addAll(occurrences);
        return d;
    }

    static Smpdtl read(SBdb sbdb, Sample sample, AnalystHeader header, ResultSet rs) throws SQLException {
        Smpdtl d = new Smpdtl(sbdb, sample, header);
        d.analysisType = AnalysisType.fromCode(rs.getString("anal_type"));
        d.label = nz(rs.getString("label"));
        d.notes = nz(rs.getString("notes"));
        d.source = nz(rs.getString("source"));
        d.picker = nz(rs.getString("picker"));
        d.distal = rs.getInt("distal");
        d.proximal = rs.getInt("proximal");
        d.fov = rs.getInt("fov");
        // wasNull keeps a NULL weight apart from a stored 0. The other numeric columns read NULL
        // as 0.
        float w = rs.getFloat("weight");
        d.weight = rs.wasNull() ? null : w;
        d.coarse = rs.getFloat("coarse");
        d.medium = rs.getFloat("medium");
        d.fine = rs.getFloat("fine");
        d.creatorID = rs.getInt("creator");
        d.created = rs.getTimestamp("created");
        d.modifierID = rs.getInt("modifier");
        d.modified = rs.getTimestamp("modified");
        d.updated = rs.getTimestamp("updated");
        d.status = STORED;
        return d;
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    /** Inserts the SMPDTL row of this analysis. */
    final void insert(int wellID, int sampID) throws SQLException {
        // In a workspace no row is written. Only the dates are set, and the status and creator are
        // left as they are.
        if (!Well.inDb(sbdb)) {
            // an analysis made in a workspace is dated as a stored one is
            created = modified = updated = new Timestamp(System.currentTimeMillis());
            return;
        }
        String sql = "INSERT INTO " + sbdb.DBTableName("SMPDTL")
                + " (well_id,samp_id,analy_id,anal_type,label,notes,source,picker,distal,proximal,fov,weight,"
                + "coarse,medium,fine,creator,created,modifier,modified,updated)"
                + " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        // One timestamp serves created, modified and updated, so a new row has all three equal.
        Timestamp now = new Timestamp(System.currentTimeMillis());
        try (PreparedStatement ps = sbdb.getDatabase().prepareStatement(sql)) {
            // The parameter order must follow the column list above: 20 columns and 20
            // placeholders.
            ps.setInt(1, wellID);
            ps.setInt(2, sampID);
            ps.setInt(3, header.getAnalyID());
            ps.setString(4, String.valueOf(analysisType.getCode()));
            ps.setString(5, label);
            ps.setString(6, notes);
            ps.setString(7, source);
            ps.setString(8, picker);
            ps.setInt(9, distal);
            ps.setInt(10, proximal);
            ps.setInt(11, fov);
            if (weight == null) {
                ps.setNull(12, Types.REAL);
            } else {
                ps.setFloat(12, weight);
            }
            ps.setFloat(13, coarse);
            ps.setFloat(14, medium);
            ps.setFloat(15, fine);
            ps.setInt(16, sbdb.getUserID());
            ps.setTimestamp(17, now);
            ps.setInt(18, sbdb.getUserID());
            ps.setTimestamp(19, now);
            ps.setTimestamp(20, now);
            ps.executeUpdate();
        }
        creatorID = modifierID = sbdb.getUserID();
        created = modified = updated = now;
        status = STORED;
    }

    /** Writes the analysis's editable values over its row. */
    private void store() throws SQLException {
        // In a workspace nothing is written and modifier and modified stay unchanged.
        if (!Well.inDb(sbdb)) {
            return;
        }
        // The row is found by samp_id and analy_id. The updated column and the status are not
        // touched.
        String sql = "UPDATE " + sbdb.DBTableName("SMPDTL")
                + " SET anal_type=?,label=?,notes=?,source=?,picker=?,distal=?,proximal=?,fov=?,weight=?,"
                + "coarse=?,medium=?,fine=?,modifier=?,modified=? WHERE samp_id=? AND analy_id=?";
        Timestamp now = new Timestamp(System.currentTimeMillis());
        try (PreparedStatement ps = sbdb.getDatabase().prepareStatement(sql)) {
            ps.setString(1, String.valueOf(analysisType.getCode()));
            ps.setString(2, label);
            ps.setString(3, notes);
            ps.setString(4, source);
            ps.setString(5, picker);
            ps.setInt(6, distal);
            ps.setInt(7, proximal);
            ps.setInt(8, fov);
            if (weight == null) {
                ps.setNull(9, Types.REAL);
            } else {
                ps.setFloat(9, weight);
            }
            ps.setFloat(10, coarse);
            ps.setFloat(11, medium);
            ps.setFloat(12, fine);
            ps.setInt(13, sbdb.getUserID());
            ps.setTimestamp(14, now);
            ps.setInt(15, sample.getSampID());
            ps.setInt(16, header.getAnalyID());
            ps.executeUpdate();
        }
        modifierID = sbdb.getUserID();
        modified = now;
    }

    /** Takes the values of a workspace analysis and writes them to this one's row. */
    public void update(int wellID, Smpdtl ws) throws SQLException {
        // Only the editable values are taken. Audit values, status and occurrences of this
        // analysis stay as they are.
        analysisType = ws.analysisType;
        label = ws.label;
        notes = ws.notes;
        source = ws.source;
        picker = ws.picker;
        distal = ws.distal;
        proximal = ws.proximal;
        fov = ws.fov;
        weight = ws.weight;
        coarse = ws.coarse;
        medium = ws.medium;
        fine = ws.fine;
        store();
    }

    /**
     * This changes memory only. Leaving barren derives PREPARED or ANALYSED from whether
     * occurrences exist.
     */
    public void setBarren(boolean barren) {
        analysisType = barren ? AnalysisType.BARREN : (occurrences.isEmpty() ? AnalysisType.PREPARED : AnalysisType.ANALYSED);
    }

    /**
     * Sets the analysis barren (deleting its occurrences when clearOcc) or not, and writes it;
     * answers the edit undoing the deleted occurrences, or null when none were deleted.
     */
    public UndoableEdit setBarren(int wellID, boolean barren, boolean clearOcc) throws SQLException, SBException {
        UndoableEdit edit = null;
        // A copy is passed because deleteOcc removes from occurrences while the loop runs.
        if (barren && clearOcc && !occurrences.isEmpty()) {
            edit = deleteOccs(wellID, new ArrayList<>(occurrences));
        }
        // The deletions run first, so updateStatus there can store PREPARED before BARREN is
        // written. The returned edit undoes only the deletions.
        updateBarren(barren);
        return edit;
    }

    /** Sets the state of the analysis (prepared, analysed, barren) and writes it. */
    public void updateBarren(int wellID, AnalysisType type, boolean notify) throws SQLException, SBException {
        // The state is written even when it is unchanged. Observers hear of it only when notify is
        // set.
        analysisType = type;
        store();
        if (notify) {
            notifyObservers();
        }
    }

    /** Sets the barren state and writes it. */
    public void updateBarren(boolean barren) throws SQLException, SBException {
        setBarren(barren);
        store();
    }

    /** Sets the sample weight of the analysis and writes it. */
    public void setWeight(SBdb db, int wellID, Float weight) throws SQLException, SBException {
        this.weight = weight;
        store();
    }

    public void setDistal(int distal) {
        this.distal = distal;
    }

    public void setProximal(int proximal) {
        this.proximal = proximal;
    }

    /** Adds text to the notes and writes them. */
    public void appendNote(String text) throws SQLException {
        notes = notes + text;
        store();
    }

    /** Re-derives the analysed state from the occurrences (barren stays barren) and writes a change. */
    public void updateStatus() throws SQLException {
        AnalysisType before = analysisType;
        // BARREN is never changed here. Any other state follows the list: empty gives PREPARED,
        // otherwise ANALYSED.
        if (analysisType != AnalysisType.BARREN) {
            analysisType = occurrences.isEmpty() ? AnalysisType.PREPARED : AnalysisType.ANALYSED;
        }
        // The row is written only on a change, so an unchanged state leaves modifier and modified
        // alone.
        if (analysisType != before) {
            store();
        }
    }

    /** Workspace side of a match: conflict when the database analysis differs in its values. */
    public void updateStatus(Smpdtl db) {
        // Only the state and the number of occurrences are compared. For example, 5 here against 3
        // in the database gives PARTSTORED, and against 7 gives CONFLICT.
        if (db == null) {
            status = NOTSTORED;
        } else if (db.analysisType != analysisType || db.getNOccs() != getNOccs()) {
            status = db.getNOccs() < getNOccs() ? PARTSTORED : CONFLICT;
        } else {
            status = STORED;
        }
    }

    public SBdb getDatabase() {
        return sbdb;
    }

    public Sample getSample() {
        return sample;
    }

    public AnalystHeader getHeader() {
        return header;
    }

    public int getAnalyID() {
        return header.getAnalyID();
    }

    public int getAnalyNo() {
        return header.getAnalyNumber();
    }

    public String getAnalystAbr() throws SQLException, SBException {
        return header.getAnalyst();
    }

    public char getDiscID() {
        return header.getDiscID();
    }

    public Discipline getDiscipline() {
        return header.getDiscipline();
    }

    public AnalysisType getAnalysisType() {
        return analysisType;
    }

    public boolean getBarren() {
        return analysisType == AnalysisType.BARREN;
    }

    public boolean isAnalysed() {
        return analysisType == AnalysisType.ANALYSED;
    }

    public String getLabel() {
        return label;
    }

    public String getNotes() {
        return notes;
    }

    public String getSource() {
        return source;
    }

    public String getPicker() {
        return picker;
    }

    public int getDistal() {
        return distal;
    }

    public int getProximal() {
        return proximal;
    }

    public int getFOV() {
        return fov;
    }

    /** The weight, 0 when none is given. */
    public Float getWeight() {
        // A missing weight and a weight of 0 look the same here.
        return weight == null ? 0f : weight;
    }

    public float getCoarse() {
        return coarse;
    }

    public float getMedium() {
        return medium;
    }

    public float getFine() {
        return fine;
    }

    public java.util.Date getCreated() {
        return created;
    }

    public java.util.Date getModified() {
        return modified;
    }

    public java.util.Date getUpdated() {
        return updated;
    }

    public int getModifierID() {
        return modifierID;
    }

    public int getCreatorID() {
        return creatorID;
    }

    @Override
    public java.awt.Color getStatus() {
        return status;
    }

    public void setStatus(java.awt.Color status) {
        this.status = status;
    }

    /** Number of occurrences. */
    public int getNOccs() {
        return occurrences.size();
    }

    public TaxonOcc getOccur(int index) {
        return occurrences.get(index);
    }

    public int getIndexOfOccur(TaxonOcc occ) {
        return occurrences.indexOf(occ);
    }

    /**
     * This is the live list. Changes made through it write no rows and do not update the state.
     */
    public List<TaxonOcc> getOccurUnsorted() {
        return occurrences;
    }

    public Iterator<TaxonOcc> getOccurIterator() {
        return occurrences.iterator();
    }

    /** Occurrences ordered by taxon name. */
    public List<TaxonOcc> getOccurSorted() {
        return getOccurSorted(SortOrder.ASCENDING);
    }

    public List<TaxonOcc> getOccurSorted(SortOrder order) {
        List<TaxonOcc> list = new ArrayList<>(occurrences);
        // A null taxon sorts under the text "null".
        Comparator<TaxonOcc> byName = Comparator.comparing(o -> String.valueOf(o.getTaxon()), String.CASE_INSENSITIVE_ORDER);
        if (order == SortOrder.SORT_ABUND) {
            // Largest count first, with ties by name. Every other order sorts by name.
            list.sort(Comparator.comparingDouble((TaxonOcc o) -> -o.getTotalCount()).thenComparing(byName));
        } else {
            list.sort(byName);
        }
        return list;
    }

    /** The occurrence of the taxon with the given situation, qualifier ('?' or 'P') and specimen type. */
    public TaxonOcc getFss(Taxon taxon, Situation situation, char qualifier, int specType) {
        for (TaxonOcc o : occurrences) {
            // A null taxon on either side never matches. Any qualifier other than '?' means not
            // questionable.
            if (o.getTaxon() != null && taxon != null && o.getTaxon().getSpecID() == taxon.getSpecID()
                    && o.getSituation() == situation
                    && o.getQuestionable() == (qualifier == '?')
                    && o.getSpecType() == specType) {
                return o;
            }
        }
        return null;
    }

    /** Sum of the occurrences' counts. */
    public int getTotalCount() {
        int t = 0;
        for (TaxonOcc o : occurrences) {
            t += o.getTotalCount();
        }
        return t;
    }

    /** Sum of counts; with excludeOutside, occurrences counted outside the count are left out. */
    public int getTotalCount(boolean excludeOutside) {
        int t = 0;
        for (TaxonOcc o : occurrences) {
            if (!excludeOutside || !o.isOutsideCount()) {
                t += o.getTotalCount();
            }
        }
        return t;
    }

    /** Number of occurrences; with excludeOutside, those outside the count are left out. */
    public int getNOccs(boolean excludeOutside) {
        int n = 0;
        for (TaxonOcc o : occurrences) {
            if (!excludeOutside || !o.isOutsideCount()) {
                n++;
            }
        }
        return n;
    }

    /** True when an occurrence carries a semi-quantitative abundance. */
    public boolean hasSemiQuantData() {
        for (TaxonOcc o : occurrences) {
            // A blank abundance text does not count as data.
            if (o.getSubAbund() != null && !String.valueOf(o.getSubAbund()).isBlank()) {
                return true;
            }
        }
        return false;
    }

    /** True when an occurrence was counted by size fraction. */
    public boolean hasSplitCountData() {
        for (TaxonOcc o : occurrences) {
            if (o.getCoarse() > 0 || o.getMedium() > 0 || o.getFine() > 0) {
                return true;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ occurrence changes

    /** Reads the analysis's occurrences from the database. */
    public void load(int wellID) throws SQLException, SBException {
        // The list is cleared first, so loading again replaces the occurrences rather than adding
        // to them.
        occurrences.clear();
        occurrences.addAll(TaxonOcc.loadAnalysis(sbdb, sample.getSampID(), header.getAnalyID()));
    }

    /** Adds an occurrence and writes its row; the answer undoes it. */
    public OccAddDelete insertOccurrence(TaxonOcc.Builder b, int wellID) throws SQLException, SBException {
        return insertOccurrence(b, wellID, true);
    }

    /** As {@link #insertOccurrence(TaxonOcc.Builder, int)}; with updateState the analysed state follows. */
    public OccAddDelete insertOccurrence(TaxonOcc.Builder b, int wellID, boolean updateState) throws SQLException, SBException {
        // The row is written before the list changes, so if the insert fails the list is left as
        // it was.
        TaxonOcc occ = b.insert(wellID, sample.getSampID(), header.getAnalyID());
        occurrences.add(occ);
        // Batch callers pass false and derive the state once at the end.
        if (updateState) {
            updateStatus();
        }
        return new OccAddDelete(occ, wellID, true);
    }

    /** Deletes an occurrence; the answer undoes it. */
    public OccAddDelete deleteOcc(int wellID, TaxonOcc occ) throws SQLException {
        // The edit is made before the delete so that its snapshot still holds the occurrence's
        // values.
        OccAddDelete edit = new OccAddDelete(occ, wellID, false);
        occ.delete();
        occurrences.remove(occ);
        updateStatus();
        return edit;
    }

    /** Deletes occurrences; the answer undoes them all. */
    public UndoableEdit deleteOccs(int wellID, List<TaxonOcc> occs) throws SQLException, SBException {
        CompoundEdit edit = new CompoundEdit();
        // A copy is looped over, so the caller may pass occurrences itself.
        for (TaxonOcc o : new ArrayList<>(occs)) {
            edit.addEdit(deleteOcc(wellID, o));
        }
        // A CompoundEdit cannot be undone until end() is called. Undo then runs the deletions in
        // reverse order.
        edit.end();
        return edit;
    }

    /**
     * Adds an amount to one size fraction of an occurrence (1 coarse, 2 medium, 3 fine; 0 the
     * medium count of an unsplit count), never below 0. With create, a missing occurrence is
     * made.
     */
    public UndoableEdit incrementOcc(int wellID, int sampID, TaxonOcc occ, int sizeFraction, int amount, boolean create)
            throws SQLException {
        TaxonOcc.Builder before = occ.toBuilder();
        int c = before.getCoarse();
        int m = before.getMedium();
        int f = before.getFine();
        // Any sizeFraction other than 1 or 3, including 0 and 2, goes to medium. For example,
        // medium 2 with amount -5 gives 0.
        switch (sizeFraction) {
            case 1 -> c = Math.max(0, c + amount);
            case 3 -> f = Math.max(0, f + amount);
            default -> m = Math.max(0, m + amount);
        }
        TaxonOcc.Builder after = occ.toBuilder().count(c, m, f);
        occ.update(after);
        return new OccChange(occ, before, after);
    }

    /** Writes new values over an occurrence; the answer undoes it. */
    public UndoableEdit updateOcc(int wellID, TaxonOcc occ, Situation situation, boolean questionable, int specType,
            boolean marker, int coarse, int medium, int fine, String subjAbund, String preservation, String colour,
            String comment, int imageSetID) throws SQLException {
        TaxonOcc.Builder before = occ.toBuilder();
        TaxonOcc.Builder after = occ.toBuilder().situation(situation).questionable(questionable).specType(specType)
                .marker(marker).count(coarse, medium, fine).subjAbund(subjAbund).preservation(preservation)
                .colour(colour).comment(comment).imageSet(imageSetID);
        occ.update(after);
        return new OccChange(occ, before, after);
    }

    /** Sets an occurrence's semi-quantitative abundance; the answer undoes it. */
    public UndoableEdit setSubjAbund(int wellID, TaxonOcc occ, String abund) throws SQLException {
        TaxonOcc.Builder before = occ.toBuilder();
        TaxonOcc.Builder after = occ.toBuilder().subjAbund(abund);
        occ.update(after);
        return new OccChange(occ, before, after);
    }

    /**
     * Adds copies of occurrences to this analysis; those of another model (workspace) are added
     * as occurrences of the taxa they are matched to in this one.
     */
    public void addOccs(int wellID, List<TaxonOcc> occs) throws SQLException, SBException {
        for (TaxonOcc o : occs) {
            // An occurrence from another model is rebuilt on its taxon's link here, so its taxon
            // must be matched first.
            insertOccurrence(o.getDatabase() == sbdb ? o.toBuilder() : o.toBuilder(sbdb, o.getTaxon().getLink()), wellID, false);
        }
        updateStatus();
    }

    /** Replaces this analysis's occurrences by copies of the given ones. */
    public void replaceOccs(int wellID, List<TaxonOcc> occs) throws SQLException, SBException {
        // Rows are deleted directly and no undo edit is made for them.
        for (TaxonOcc o : new ArrayList<>(occurrences)) {
            o.delete();
        }
        occurrences.clear();
        addOccs(wellID, occs);
    }

    public boolean hasSpecies(int specID) {
        for (TaxonOcc o : occurrences) {
            if (o.getSpecID() == specID) {
                return true;
            }
        }
        return false;
    }

    /** True when two occurrences have the same taxon, situation, qualifier and specimen type. */
    public boolean hasDuplicateOccurrences() {
        for (int i = 0; i < occurrences.size(); i++) {
            for (int j = i + 1; j < occurrences.size(); j++) {
                if (sameKind(occurrences.get(i), occurrences.get(j))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean sameKind(TaxonOcc a, TaxonOcc b) {
        // Counts, abundance and notes are ignored, so two occurrences that differ only in those
        // are duplicates.
        return a.getSpecID() == b.getSpecID() && a.getSituation() == b.getSituation()
                && a.getQuestionable() == b.getQuestionable() && a.getSpecType() == b.getSpecType();
    }

    /**
     * Merges duplicate occurrences: counts are added into the first and the others deleted; a
     * semi-quantitative abundance is kept from the first that has one.
     */
    public void mergeDuplicateOccurrences(AbundanceScheme scheme) throws SQLException, util.SBException {
        for (int i = 0; i < occurrences.size(); i++) {
            TaxonOcc a = occurrences.get(i);
            // j counts down, so removing entry j leaves unvisited entries and entry i in place.
            for (int j = occurrences.size() - 1; j > i; j--) {
                TaxonOcc b = occurrences.get(j);
                if (!sameKind(a, b)) {
                    continue;
                }
                // Counts are added by size fraction. For example, coarse, medium and fine of 1,2,0
                // and 0,3,4 give 1,5,4.
                TaxonOcc.Builder m = a.toBuilder().count(a.getCoarse() + b.getCoarse(), a.getMedium() + b.getMedium(),
                        a.getFine() + b.getFine());
                // The first occurrence keeps its own abundance if it has one. Otherwise it takes
                // one from a later duplicate, checked from the end of the list.
                if ((a.getSubAbund() == null || a.getSubAbund().isEmpty()) && b.getSubAbund() != null) {
                    m.subjAbund(b.getSubAbund());
                }
                a.update(m);
                b.delete();
                occurrences.remove(j);
            }
        }
    }

    /** Drops (from the workspace analysis) the occurrences whose taxon was not matched to the database. */
    public void excludeUnmatchedTaxa() {
        // This changes memory only. No rows are deleted and the state is not re-derived.
        occurrences.removeIf(o -> o.getTaxon() == null || o.getTaxon().getLink() == null);
    }

    /** Analyses order by sample, then suite: a workspace analysis and its database one compare equal. */
    @Override
    public int compareTo(Smpdtl o) {
        // This order pairs a workspace analysis with the database analysis of the same sample and
        // suite.
        int c = sample.compareTo(o.sample);
        return c != 0 ? c : header.compareTo(o.header);
    }

    @Override
    public String toString() {
        return sample + " " + header;
    }

    @Override
    public String statusString() {
        return toString();
    }
}
