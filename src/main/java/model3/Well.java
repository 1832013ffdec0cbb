package model3;

import com.stratadata.model3.well.SectionType;
import com.stratadata.model3.well.WellHeader;
import com.stratadata.model3.well.curve.Curves;
import com.stratadata.model3.well.curve.WellCurveService;
import com.stratadata.model3.well.curve.WitsmlCurveHeaderService;
import com.stratadata.model3.well.curve.WitsmlCurveService;
import com.stratadata.model3.well.sample.SampleType;
import java.awt.Color;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import com.stratadata.model3.well.CoreShift;
import javax.swing.JComboBox;
import util.SBException;
import util.SBPermissionException;

/**
 * A well or outcrop of the database with the data hung on it: header, samples and analyses,
 * cores, casing, seismic markers, deviation surveys, lithology, wireline curves and
 * interpretations. Parts are read on first use and written at once through the well's database.
 * Depths are held in metres.
 */
public class Well extends WeakObservable implements Comparable<Well>, SBRestrictable {

    protected final SBdb sbdb;
    protected final WellHeader header;
    private List<Sample> samples;
    private List<AnalystHeader> analystHeaders;
    private boolean analysesLoaded;
    private Cores cores;
    private Casing casing;
    private Markers markers;
    /**
     * Index 0 holds the actual survey and index 1 the planned one (see getTVDlist).
     */
    private final TVDList[] tvdLists = new TVDList[2];
    private List<LithBase> lithIntervals;
    private List<CoreImage> coreImages;
    private CoreShift coreShift;
    private Curves curves;
    private WellCurveService curveService;
    private WitsmlCurveHeaderService witsmlCurveHeaderService;
    private WitsmlCurveService witsmlCurveService;
    private IPSBathy ipsBathy;
    /**
     * Keyed by interpretation ID. Insertion order is the order in which the interpretations were
     * first made, which fillInterpCombo shows.
     */
    private final Map<Integer, WellInterp> interps = new LinkedHashMap<>();

    /** IDs given to rows of a workspace (which has no database). */
    private static int nextWsID = 1;

    /** True when the model has a database; a workspace keeps its rows in memory only. */
    static boolean inDb(SBdb db) {
        return db != null && db.getDatabase() != null;
    }

    /**
     * Synchronized because every well shares the counter. Starting at 1, it never gives 0, the
     * sampID that asks for a new ID.
     */
    static synchronized int nextWsID() {
        return nextWsID++;
    }

    protected Well(SBdb sbdb, WellHeader header) {
        this.sbdb = sbdb;
        this.header = header;
    }

    /** Reads one well, or throws MissingWellException when there is no such row. */
    static Well load(SBdb sbdb, int wellID) throws SQLException, SBException {
        WellHeader h = WellHeader.load(sbdb, wellID);
        return new Well(sbdb, h);
    }

    /** Forgets the parts read from the database, so they are read again on next use. */
    void resetParts() {
        // Only parts read from the database are dropped; interpretations, curve services and the
        // IPS bathymetry stay. With analysesLoaded false, the analyst suites are read again along
        // with the samples.
        samples = null;
        analysesLoaded = false;
        cores = null;
        casing = null;
        markers = null;
        lithIntervals = null;
        coreShift = null;
        coreImages = null;
        curves = null;
        tvdLists[0] = null;
        tvdLists[1] = null;
    }

    // ------------------------------------------------------------------ identity

    public SBdb getDataModel() {
        return sbdb;
    }

    public WellHeader getHeader() {
        return header;
    }

    public int getWellID() {
        return header.getWellID();
    }

    public int getID() {
        return header.getWellID();
    }

    public String getWellName() {
        return header.getWellName();
    }

    public String getWellCode() {
        return header.getWellCode();
    }

    /** 'M' or 'F'. */
    public char getWellUnits() {
        return header.getWellUnits();
    }

    /** 'W' for a well, 'O' for an outcrop. */
    public char getType() {
        return header.getType();
    }

    public SectionType getSectionType() {
        return header.getSectionType();
    }

    /** Terminal depth in metres, or 0 when unknown. */
    public double getTD() {
        return header.getTerminalDepth() == null ? 0.0 : header.getTerminalDepth();
    }

    /** The units to show depths in: 'M' or 'F' as asked, anything else the well's own units. */
    public char getPrefUnits(char units) {
        return units == 'M' || units == 'F' ? units : getWellUnits();
    }

    boolean useSampleTops() {
        return sbdb != null && sbdb.useSampleTops();
    }

    /** Makes a well code from a name: upper case, letters and digits only. */
    public static String makeCode(String name) {
        if (name == null) {
            return "";
        }
        // Letters outside A-Z are dropped after upper-casing, accented ones too: "Well 12-a" gives
        // "WELL12A". A null name gives an empty code.
        return name.toUpperCase().replaceAll("[^A-Z0-9]", "");
    }

    @Override
    public int compareTo(Well o) {
        // Wells compare by name, then code, both ignoring case, then ID, so two wells compare as 0
        // only when they share an ID.
        int c = getWellName().compareToIgnoreCase(o.getWellName());
        if (c == 0) {
            c = getWellCode().compareToIgnoreCase(o.getWellCode());
        }
        return c == 0 ? Integer.compare(getWellID(), o.getWellID()) : c;
    }

    @Override
    public String toString() {
        return header.getWellNameString();
    }

    /** Marks the well changed, so the next notifyObservers reaches the observers. */
    public void setDataChanged() {
        setChanged();
    }

    // ------------------------------------------------------------------ permissions

    @Override
    public String getAclType() {
        return "WELL";
    }

    @Override
    public int getAclID() {
        return getWellID();
    }

    @Override
    public SBdb getAclDatabase() {
        return sbdb;
    }

    /** The access mode level of the well (public/restricted, read-write/read-only). */
    public int getAcm() {
        return getAcm(true);
    }

    public boolean isRestricted() {
        int acm = getAcm(true);
        return acm == ACM_RESTRICTED_RW || acm == ACM_RESTRICTED_RO;
    }

    /** Read-only as stored, or (forUser) also for a current user who may not write the well. */
    public boolean isReadOnly(boolean forUser) throws SBException {
        try {
            // && binds before ||. A well read-only as stored is read-only for everyone, and
            // canWrite is asked only when forUser is set.
            return isReadOnly() || forUser && !canWrite(sbdb, null);
        } catch (SQLException e) {
            throw new SBException(e.getMessage(), e);
        }
    }

    /** The denial reason naming the refused action. */
    public String getDeniedReason(SBdb db, String what, String action, boolean read) {
        String r = getDeniedReason(db, what, read);
        // Example: reason r with action "delete" gives "r (delete)"; a null or empty action leaves
        // r as it is.
        return action == null || action.isEmpty() ? r : r + " (" + action + ")";
    }

    void checkWrite() throws SQLException, SBPermissionException {
        if (!canWrite(sbdb, null)) {
            throw new SBPermissionException(getDeniedReason(sbdb, "well", false));
        }
    }

    /** As checkWrite, for callers that report a refusal as an SBException. */
    void checkWriteSB() throws SQLException, SBException {
        if (!canWrite(sbdb, null)) {
            throw new SBException(getDeniedReason(sbdb, "well", false));
        }
    }

    /** The well's key holders (users on its access list), by abbreviation, comma separated. */
    public static String getKeyHolders(SBdb sbdb, int wellID) throws SQLException {
        StringBuilder sb = new StringBuilder();
        for (com.stratadata.model3.user.Userdef u : sbdb.getAcl("WELL", wellID)) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(u.getAbr());
        }
        return sb.toString();
    }

    // ------------------------------------------------------------------ header

    /** Writes a new header over the well's row; a header without a well name is refused. */
    public void update(WellHeader newHeader) throws SQLException, SBPermissionException, util.InvalidFieldException {
        // The name is checked before the permission, so a nameless header is refused even for a
        // user who may not write.
        if (newHeader.getWellName() == null || newHeader.getWellName().trim().isEmpty()) {
            throw new util.InvalidFieldException("The well has no name");
        }
        checkWrite();
        // Values are copied into the held header, so whoever holds getHeader sees them. A
        // workspace only changes memory.
        header.copyValuesFrom(newHeader);
        if (inDb(sbdb)) {
            header.store(sbdb);
        }
        setChanged();
        // The header is passed as the argument so observers can tell a header change from other
        // changes.
        notifyObservers(header);
    }

    /**
     * Converts the stored depths of the well's data so that values keep their numbers in the new
     * units (1 m becomes 1 ft): used when the units change and the data were entered in the wrong
     * units.
     */
    public void updateDepthUnits() throws SQLException {
        // f is picked from the units the header holds now, and the numbers keep their value only
        // while that is still the old units. With 'M', a stored 100 m becomes 30.48 m, which shows
        // as 100 ft. With 'F', 30.48 m (100 ft) becomes 100 m.
        double f = getWellUnits() == 'M' ? 0.3048 : 1.0 / 0.3048;
        int id = getWellID();
        // Each entry holds a table, its first depth column, and a second column or null. CORESHIFT
        // scales its shift too, since the shift is a length in the same units.
        String[][] cols = {{"SAMPLES", "top_depth", "base_depth"}, {"CORES", "top_depth", "base_depth"},
            {"CASING", "depth", null}, {"WELLSMARK", "depth", null}, {"SBILITH", "top_depth", "base_depth"},
            {"SBQLITH", "top_depth", null}, {"SBGS", "depth", null}, {"CORESHIFT", "depth", "shift"}};
        try (Statement stmt = sbdb.getDatabase().createStatement()) {
            for (String[] c : cols) {
                // Example for SAMPLES: "top_depth=top_depth*0.3048,base_depth=base_depth*0.3048".
                String set = c[1] + "=" + c[1] + "*" + f + (c[2] == null ? "" : "," + c[2] + "=" + c[2] + "*" + f);
                stmt.executeUpdate("UPDATE " + sbdb.DBTableName(c[0]) + " SET " + set + " WHERE well_id=" + id);
            }
        }
        // The header's depths are scaled in memory by the same factor.
        if (header.getTerminalDepth() != null) {
            header.setTerminalDepth(header.getTerminalDepth() * f);
        }
        if (header.getKickOff() != null) {
            header.setKickOff(header.getKickOff() * f);
        }
        // Parts read before now hold unscaled depths, so they are dropped and read again.
        resetParts();
        setChanged();
    }

    /** True when the well has samples, cores, casing, markers or lithology. */
    public boolean hasDepthData() throws SQLException {
        // Stops at the first table holding a row for the well.
        for (String t : new String[]{"SAMPLES", "CORES", "CASING", "WELLSMARK", "SBILITH"}) {
            String sql = "SELECT COUNT(*) FROM " + sbdb.DBTableName(t) + " WHERE well_id=?";
            try (PreparedStatement ps = sbdb.getDatabase().prepareStatement(sql)) {
                ps.setInt(1, getWellID());
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next() && rs.getInt(1) > 0) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ samples

    /** Reads the well's samples, their lithology and ages, ordered by depth. */
    public void loadSamples() throws SQLException {
        if (samples != null) {
            return;
        }
        List<Sample> list = new ArrayList<>();
        // A workspace starts with an empty list and keeps whatever is added.
        if (!inDb(sbdb)) {
            samples = list;
            return;
        }
        // byID lets lithology and age rows be hung on their samples without a search per row.
        Map<Integer, Sample> byID = new HashMap<>();
        String sql = "SELECT * FROM " + sbdb.DBTableName("SAMPLES") + " WHERE well_id=?";
        try (PreparedStatement ps = sbdb.getDatabase().prepareStatement(sql)) {
            ps.setInt(1, getWellID());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    Sample s = Sample.read(this, rs);
                    list.add(s);
                    byID.put(s.getSampID(), s);
                }
            }
        }
        SampleLithology.loadForWell(sbdb, getWellID(), byID);
        sql = "SELECT * FROM " + sbdb.DBTableName("SBSSR") + " WHERE well_id=?";
        try (PreparedStatement ps = sbdb.getDatabase().prepareStatement(sql)) {
            ps.setInt(1, getWellID());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    Sample s = byID.get(rs.getInt("samp_id"));
                    // Age rows of a sample that was not read are skipped.
                    if (s != null) {
                        Sample.Age a = new Sample.Age();
                        a.age = rs.getObject("age", Double.class);
                        a.ageBelow = rs.getObject("age_below", Double.class);
                        // getFloat gives 0 for SQL NULL, so the null test keeps a missing error as
                        // null.
                        a.errorPlus = rs.getObject("err_plus") == null ? null : rs.getFloat("err_plus");
                        a.errorMinus = rs.getObject("err_minus") == null ? null : rs.getFloat("err_minus");
                        a.ratio = rs.getObject("ratio", Double.class);
                        // Keyed by interpretation ID, so a second row for the same sample and
                        // interpretation replaces the first.
                        s.ages.put(rs.getInt("interp_id"), a);
                    }
                }
            }
        }
        // samples is set only after every read succeeds, so a failure leaves it null and the next
        // call reads again.
        Collections.sort(list);
        samples = list;
    }

    /** The samples ordered by depth (read on first use). */
    public List<Sample> getSamples() throws SQLException {
        loadSamples();
        return samples;
    }

    /** Database errors are passed on unchecked (SuppressedSQLException). */
    public int getnSamples() {
        return samplesUnchecked().size();
    }

    /** The samples, a database error passed on unchecked (SuppressedSQLException). */
    private List<Sample> samplesUnchecked() {
        try {
            return getSamples();
        } catch (SQLException e) {
            // Unchecked, so counting and builder lookups can be used where SQLException may not be
            // thrown.
            throw model3.exception.SuppressedSQLException.withoutRollback(e);
        }
    }

    public Sample getnthSample(int n) throws SQLException {
        return getSamples().get(n);
    }

    /** The sample with this ID, or null. */
    public Sample getSample(int sampID) throws SQLException {
        for (Sample s : getSamples()) {
            if (s.getSampID() == sampID) {
                return s;
            }
        }
        return null;
    }

    /** The sample at the builder's depths and type, or null. */
    public Sample getSample(Sample.Builder b) {
        for (Sample s : samplesUnchecked()) {
            if (s.matches(b)) {
                return s;
            }
        }
        return null;
    }

    /**
     * The sample standing at a depth (metres, see {@link Sample#getDepth()}), of the type when
     * one is given. With anyDepth, a sample whose top or base is at the depth also counts.
     */
    public Sample getSample(double depth, SampleType type, boolean anyDepth) throws SQLException {
        for (Sample s : getSamples()) {
            if (type != null && s.getType() != type) {
                continue;
            }
            // Depths match within 1e-4 m. && binds before ||: the sample's own depth always
            // counts, its top or base only with anyDepth.
            if (Math.abs(s.getDepth() - depth) < 1e-4
                    || anyDepth && (s.hasTopDepth() && Math.abs(s.getTopDepth() - depth) < 1e-4
                    || s.hasBaseDepth() && Math.abs(s.getBaseDepth() - depth) < 1e-4)) {
                return s;
            }
        }
        return null;
    }

    /** The sample with exactly these depths and type. */
    public Sample getSample(Double top, Double base, SampleType type) {
        return getSample(new Sample.Builder().topDepth(top).baseDepth(base).type(type));
    }

    /** The sample with exactly these depths and type (label ignored unless withLabel). */
    public Sample getSample(Double top, Double base, SampleType type, boolean withLabel) {
        return getSample(new Sample.Builder().topDepth(top).baseDepth(base).type(type));
    }

    /**
     * Adds a sample and writes its row (and its lithology). sampID 0 takes a new ID; audit, when
     * given, supplies the creation details. Fails when a sample with the same depths and type
     * exists.
     */
    public Sample addSample(Sample.Builder b, int sampID, Audit audit)
            throws SampleInsertException, SQLException, SBPermissionException {
        checkWrite();
        // A type that is not a depth range takes a single depth, so giving both top and base is
        // refused.
        if (!b.getType().isDepthRange() && b.getTopDepth() != null && b.getBaseDepth() != null) {
            throw new SampleInsertException("A " + b.getType().getLongName() + " sample has a single depth");
        }
        if (b.getTopDepth() == null && b.getBaseDepth() == null) {
            throw new SampleInsertException("No depth given");
        }
        // This lookup also loads samples, which the add below relies on.
        if (getSample(b) != null) {
            throw new SampleInsertException("A sample already exists at this depth/type");
        }
        Sample s = new Sample(this, sampID, b);
        // The row is written first, so the sample has its ID before the audit and the list take
        // it.
        insertSample(s, audit);
        audit("SAMPLE", "INSERT", List.of(s));
        samples.add(s);
        // Re-sorted to keep the list in depth order.
        Collections.sort(samples);
        setChanged();
        return s;
    }

    private void insertSample(Sample s, Audit audit) throws SQLException {
        if (!inDb(sbdb)) {
            // A workspace sample without an ID takes the next workspace ID; one that has an ID
            // keeps it.
            if (s.getSampID() <= 0) {
                s.setSampID(nextWsID());
            }
            return;
        }
        // An ID above 0 is written as samp_id, the 10th parameter. Otherwise the database
        // generates the ID and it is read back.
        boolean withID = s.getSampID() > 0;
        String sql = "INSERT INTO " + sbdb.DBTableName("SAMPLES")
                + " (well_id,top_depth,base_depth,samp_type,label,creator,created,modifier,modified"
                + (withID ? ",samp_id" : "") + ") VALUES (?,?,?,?,?,?,?,?,?" + (withID ? ",?" : "") + ")";
        Timestamp now = new Timestamp(System.currentTimeMillis());
        int creator = sbdb.getUserID();
        java.util.Date created = now;
        // An audit with a creation date supplies creator and created, so a copied sample keeps its
        // origin. Modifier and modified are always the current user and now.
        if (audit != null && audit.getCreated() != null) {
            creator = audit.getCreator();
            created = audit.getCreated();
        }
        try (PreparedStatement ps = sbdb.getDatabase().prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
            ps.setInt(1, getWellID());
            setDouble(ps, 2, s.getTopDepth());
            setDouble(ps, 3, s.getBaseDepth());
            ps.setString(4, s.getTypeString());
            ps.setString(5, s.getLabel());
            ps.setInt(6, creator);
            ps.setTimestamp(7, new Timestamp(created.getTime()));
            ps.setInt(8, sbdb.getUserID());
            ps.setTimestamp(9, now);
            if (withID) {
                ps.setInt(10, s.getSampID());
            }
            ps.executeUpdate();
            if (!withID) {
                try (ResultSet rs = ps.getGeneratedKeys()) {
                    rs.next();
                    s.setSampID(rs.getInt(1));
                }
            }
        }
        s.setAudit(creator, created, sbdb.getUserID(), now);
        s.setStatus(Sample.STORED);
        // Lithology is stored last because it needs the sample ID.
        s.getLithology().store(sbdb, getWellID(), s.getSampID());
    }

    /**
     * setDouble takes a primitive, so null must go as SQL NULL of type DOUBLE.
     */
    static void setDouble(PreparedStatement ps, int i, Double d) throws SQLException {
        if (d == null) {
            ps.setNull(i, Types.DOUBLE);
        } else {
            ps.setDouble(i, d);
        }
    }

    /** Adds a sample from depths in metres, a type and a label. */
    public Sample addSample(Double top, Double base, SampleType type, String label)
            throws SQLException, SBException, SBPermissionException {
        try {
            return addSample(new Sample.Builder().topDepth(top).baseDepth(base).type(type).label(label), 0, null);
        } catch (SampleInsertException e) {
            throw new SBException(e.getMessage(), e);
        }
    }

    /** Adds a single-depth sample, the depth standing as top or base as the database counts samples. */
    public Sample addSample(double depth, SampleType type, String label)
            throws SQLException, SBException, SBPermissionException {
        // Example: with sample tops, depth 1500 gives top 1500 and no base; otherwise it gives
        // base 1500 and no top.
        boolean tops = useSampleTops();
        return addSample(tops ? depth : null, tops ? null : depth, type, label);
    }

    /** Adds a copy of another well's (workspace) sample to this well, and links the workspace sample to it. */
    public Sample addSampleCopy(Statement stmt, Sample ws) throws SQLException, SBException, SBPermissionException {
        Sample.Builder b = Sample.Builder.copyOf(ws);
        // A sample already at the same depths and type is reused and linked, instead of being
        // refused as a duplicate.
        Sample existing = getSample(b);
        if (existing != null) {
            ws.setLink(existing);
            return existing;
        }
        try {
            ws.setLink(addSample(b, 0, null));
            return ws.getLink();
        } catch (SampleInsertException e) {
            throw new SBException(e.getMessage(), e);
        }
    }

    /** Writes new depths, type and label over a sample. */
    public void updateSample(Sample sample, Sample.Builder b) throws SQLException, SBException {
        checkWriteSB();
        String sql = "UPDATE " + sbdb.DBTableName("SAMPLES")
                + " SET top_depth=?,base_depth=?,samp_type=?,label=?,modifier=?,modified=? WHERE samp_id=?";
        Timestamp now = new Timestamp(System.currentTimeMillis());
        // A workspace skips the write and only changes memory. The database write is committed at
        // once.
        if (inDb(sbdb)) try (PreparedStatement ps = sbdb.getDatabase().prepareStatement(sql)) {
            setDouble(ps, 1, b.getTopDepth());
            setDouble(ps, 2, b.getBaseDepth());
            ps.setString(3, b.getType().getAbr());
            ps.setString(4, b.getLabel());
            ps.setInt(5, sbdb.getUserID());
            ps.setTimestamp(6, now);
            ps.setInt(7, sample.getSampID());
            ps.executeUpdate();
            sbdb.commit();
        }
        sample.set(b);
        sample.setAudit(sample.getCreatorID(), sample.getCreated(), sbdb.getUserID(), now);
        // Depths may have changed, so the list is re-sorted when it is held.
        if (samples != null) {
            Collections.sort(samples);
        }
        setChanged();
    }

    /** Deletes samples with their analyses, lithology and ages. */
    public void deleteSamples(List<Sample> list) throws SQLException, SBPermissionException {
        checkWrite();
        // A copy is walked, so the caller may pass getSamples() itself and the removals below do
        // not disturb the loop.
        for (Sample s : new ArrayList<>(list)) {
            // Rows of the dependent tables go before the SAMPLES row. A workspace has no tables to
            // touch.
            for (String t : inDb(sbdb) ? new String[]{"TAXONOCC", "SMPDTL", "SBSLITH", "SBSSR", "SAMPLES"} : new String[0]) {
                String sql = "DELETE FROM " + sbdb.DBTableName(t) + " WHERE samp_id=?";
                try (PreparedStatement ps = sbdb.getDatabase().prepareStatement(sql)) {
                    ps.setInt(1, s.getSampID());
                    ps.executeUpdate();
                }
            }
            if (samples != null) {
                samples.remove(s);
            }
            audit("SAMPLE", "DELETE", List.of(s));
        }
        setChanged();
    }

    /**
     * Merges two adjacent samples: the first takes the depth range of both and the second's
     * analyses move to it, then the second is deleted.
     */
    public void mergeSamples(Sample first, Sample second) throws SQLException, SBException, SBPermissionException {
        checkWrite();
        // The merged range spans both samples: tops 100 and 105 with bases 105 and 110 give 100 to
        // 110. A depth missing on one side takes the other's.
        Double top = minNull(first.getTopDepth(), second.getTopDepth());
        Double base = maxNull(first.getBaseDepth(), second.getBaseDepth());
        // TAXONOCC moves before SMPDTL because the subquery reads the first sample's analyses.
        // Once SMPDTL rows had moved, it would list the moved ones too and leave their occurrences
        // behind. Analyses the first sample already has stay on the second and are deleted with
        // it.
        for (String t : new String[]{"TAXONOCC", "SMPDTL"}) {
            String sql = "UPDATE " + sbdb.DBTableName(t) + " SET samp_id=? WHERE samp_id=?"
                    + " AND analy_id NOT IN (SELECT analy_id FROM " + sbdb.DBTableName("SMPDTL") + " WHERE samp_id=?)";
            try (PreparedStatement ps = sbdb.getDatabase().prepareStatement(sql)) {
                ps.setInt(1, first.getSampID());
                ps.setInt(2, second.getSampID());
                ps.setInt(3, first.getSampID());
                ps.executeUpdate();
            }
        }
        // The in-memory analyses follow the same rule: one whose analysis ID the first sample
        // holds is not moved.
        for (Smpdtl d : second.getAnalysesCopy()) {
            boolean clash = false;
            for (Smpdtl f : first.getSmpdtls()) {
                clash |= f.getAnalyID() == d.getAnalyID();
            }
            if (!clash) {
                first.addDtl(d);
            }
        }
        // The range is widened before the second sample is deleted.
        updateSample(first, Sample.Builder.copyOf(first).topDepth(top).baseDepth(base));
        deleteSamples(List.of(second));
    }

    private static Double minNull(Double a, Double b) {
        return a == null ? b : b == null ? a : Math.min(a, b);
    }

    private static Double maxNull(Double a, Double b) {
        return a == null ? b : b == null ? a : Math.max(a, b);
    }

    /** True when a depth (in units) lies within the section: 0..TD for a well with a TD. */
    public boolean depthInScope(Double depth, char units, SampleType type) {
        if (depth == null) {
            return true;
        }
        // Converted to metres, the units the terminal depth is held in.
        double m = Sample.toM(depth, units);
        // An outcrop has no depth range to check.
        if (getType() == 'O') {
            return true;
        }
        if (m < 0) {
            return false;
        }
        // Without a positive terminal depth, only negative depths are refused. The TD itself
        // counts as within, with 1e-6 m tolerance.
        return header.getTerminalDepth() == null || header.getTerminalDepth() <= 0 || m <= header.getTerminalDepth() + 1e-6;
    }

    /** Shallowest sample depth (metres), 0 without samples (the map and ChartGenerator unbox it). */
    public Double getTopSampleDepth() throws SQLException {
        Double d = null;
        for (Sample s : getSamples()) {
            // Takes the smaller of the sample's top and its depth, or the depth alone when there
            // is no top.
            double top = minNull(s.getTopDepth(), s.getDepth());
            d = d == null ? top : Math.min(d, top);
        }
        // Never null: a well without samples gives 0.0.
        return d == null ? 0.0 : d;
    }

    /** Deepest sample depth (metres), 0 without samples (the map and ChartGenerator unbox it). */
    public Double getBaseSampleDepth() throws SQLException {
        Double d = null;
        for (Sample s : getSamples()) {
            double base = maxNull(s.getBaseDepth(), s.getDepth());
            d = d == null ? base : Math.max(d, base);
        }
        return d == null ? 0.0 : d;
    }

    /**
     * The non-zero DataType code of interpreted data standing on the sample (zones, picks,
     * events), or 0 when there is none.
     */
    public int hasSampleIGD(Sample s) throws SQLException, SBException {
        if (!inDb(sbdb)) {
            return 0;
        }
        String sql = "SELECT igd_type FROM " + sbdb.DBTableName("IGD") + " WHERE top_id=? OR base_id=?";
        try (PreparedStatement ps = sbdb.getDatabase().prepareStatement(sql)) {
            ps.setInt(1, s.getSampID());
            ps.setInt(2, s.getSampID());
            try (ResultSet rs = ps.executeQuery()) {
                // Only the first IGD row is looked at; an igd_type not listed counts as biozones.
                if (rs.next()) {
                    switch (rs.getInt(1)) {
                        case 2:
                            return DataType.LITHOSTRAT.getCode();
                        case 3:
                            return DataType.CHRONOSTRAT.getCode();
                        case 5:
                            return DataType.PALAEOENV.getCode();
                        case 10:
                            return DataType.SEQSTRAT.getCode();
                        default:
                            return DataType.BIOZONES.getCode();
                    }
                }
            }
        }
        // Each pair is a table and the DataType name it reports. These tables name the sample
        // column smp_id.
        String[][] others = {{"SQPICK", "SQPICKS"}, {"EVENTS", "WELLEVENTS"}};
        for (String[] o : others) {
            sql = "SELECT COUNT(*) FROM " + sbdb.DBTableName(o[0]) + " WHERE smp_id=?";
            try (PreparedStatement ps = sbdb.getDatabase().prepareStatement(sql)) {
                ps.setInt(1, s.getSampID());
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next() && rs.getInt(1) > 0) {
                        return DataType.valueOf(o[1]).getCode();
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Sets (or, with all values null, clears) a sample's age for an interpretation and writes it.
     */
    public void setSampleAge(Sample s, Integer interpID, Double age, Double ageBelow, Float errorPlus,
            Float errorMinus, Double ratio) throws SQLException, SBPermissionException {
        checkWrite();
        // A null interpretation is stored under 0.
        int id = interpID == null ? 0 : interpID;
        if (!inDb(sbdb)) {
            if (age == null && ageBelow == null && errorPlus == null && errorMinus == null && ratio == null) {
                s.ages.remove(id);
            } else {
                Sample.Age a = new Sample.Age();
                a.age = age;
                a.ageBelow = ageBelow;
                a.errorPlus = errorPlus;
                a.errorMinus = errorMinus;
                a.ratio = ratio;
                s.ages.put(id, a);
            }
            return;
        }
        // The old row is deleted and a new one inserted, so a sample holds at most one age row per
        // interpretation. When all values are null, the delete is all that happens.
        String del = "DELETE FROM " + sbdb.DBTableName("SBSSR") + " WHERE samp_id=? AND interp_id=?";
        try (PreparedStatement ps = sbdb.getDatabase().prepareStatement(del)) {
            ps.setInt(1, s.getSampID());
            ps.setInt(2, id);
            ps.executeUpdate();
        }
        if (age == null && ageBelow == null && errorPlus == null && errorMinus == null && ratio == null) {
            s.ages.remove(id);
            return;
        }
        String sql = "INSERT INTO " + sbdb.DBTableName("SBSSR")
                + " (well_id,samp_id,interp_id,age,age_below,err_plus,err_minus,ratio) VALUES (?,?,?,?,?,?,?,?)";
        try (PreparedStatement ps = sbdb.getDatabase().prepareStatement(sql)) {
            ps.setInt(1, getWellID());
            ps.setInt(2, s.getSampID());
            ps.setInt(3, id);
            setDouble(ps, 4, age);
            setDouble(ps, 5, ageBelow);
            // setObject with REAL writes a null error as SQL NULL.
            ps.setObject(6, errorPlus, Types.REAL);
            ps.setObject(7, errorMinus, Types.REAL);
            setDouble(ps, 8, ratio);
            ps.executeUpdate();
        }
        Sample.Age a = new Sample.Age();
        a.age = age;
        a.ageBelow = ageBelow;
        a.errorPlus = errorPlus;
        a.errorMinus = errorMinus;
        a.ratio = ratio;
        s.ages.put(id, a);
    }

    /** A sample's depth in units, corrected for core shifts when asked (cores or cuttings). */
    public double getDepth(Sample s, char units, boolean coreCorrections, boolean cuttingCorrections)
            throws SQLException {
        double d = s.getDepth();
        // Core shifts are applied to the metre depth before it is converted to the display units.
        if (applies(s, coreCorrections, cuttingCorrections)) {
            d = getCorrectedDepth(d);
        }
        return Sample.fromM(d, getPrefUnits(units));
    }

    public double getDepth(Sample s, boolean coreCorrections, boolean cuttingCorrections) throws SQLException {
        return getDepth(s, getWellUnits(), coreCorrections, cuttingCorrections);
    }

    public Double getSampleTopDepth(Sample s, char units, boolean coreCorrections, boolean cuttingCorrections)
            throws SQLException {
        if (!s.hasTopDepth()) {
            return null;
        }
        double d = applies(s, coreCorrections, cuttingCorrections) ? getCorrectedDepth(s.getTopDepth()) : s.getTopDepth();
        return Sample.fromM(d, getPrefUnits(units));
    }

    public Double getSampleBaseDepth(Sample s, char units, boolean coreCorrections, boolean cuttingCorrections)
            throws SQLException {
        if (!s.hasBaseDepth()) {
            return null;
        }
        double d = applies(s, coreCorrections, cuttingCorrections) ? getCorrectedDepth(s.getBaseDepth()) : s.getBaseDepth();
        return Sample.fromM(d, getPrefUnits(units));
    }

    private static boolean applies(Sample s, boolean core, boolean cuttings) {
        // Cuttings (CU) follow the cuttings flag and core samples (CO, SC) the core flag; other
        // types are never corrected.
        return s.getType() == SampleType.CU ? cuttings : core && (s.getType() == SampleType.CO || s.getType() == SampleType.SC);
    }

    /**
     * Why merging two samples would give conflicting data (both have an analysis of the same
     * suite, or interpreted data stands on the second), or null when they can be merged.
     */
    public String mergeSampleCheckConflicts(int sampID1, int sampID2) throws SQLException, SBException {
        // Analyses must be hung on the samples before their suites can be compared.
        loadAnalyses();
        Sample s1 = getSample(sampID1);
        Sample s2 = getSample(sampID2);
        if (s1 == null || s2 == null) {
            return "sample not found";
        }
        for (Smpdtl d : s2.getSmpdtls()) {
            if (s1.getSmpdtl(d.getAnalyID()) != null) {
                return "both samples have analyses by " + d.getHeader();
            }
        }
        // Only the second sample is checked for interpreted data, since the merge deletes it.
        if (hasSampleIGD(s2) != 0) {
            return "interpreted data on sample " + s2;
        }
        return null;
    }

    /** True when a sample of the well has lithology. */
    public boolean hasSampleLithology() throws SQLException {
        for (Sample s : getSamples()) {
            if (!s.getLithology().getLithology().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /** The number of the cored interval holding a depth (metres), or "" when none does. */
    public String getCoreNumber(double depth) {
        List<CoredInterval> cores;
        try {
            // Failures reading the cores go out unchecked, since this method declares none.
            cores = getCores().getList();
        } catch (SQLException e) {
            throw model3.exception.SuppressedSQLException.withoutRollback(e);
        } catch (SBException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        for (CoredInterval c : cores) {
            // The first cored interval holding the depth wins; bounds are inclusive within 1e-6 m.
            if (depth >= c.getTopDepth() - 1e-6 && depth <= c.getBaseDepth() + 1e-6) {
                return c.getCorenum();
            }
        }
        return "";
    }

    /** The two-way time pairs (depth metres, TWT ms) of the well (WELLTWT), or null when it has none. */
    public List<double[]> getTWTlist() throws SQLException {
        List<double[]> list = new ArrayList<>();
        String sql = "SELECT depth,twt FROM " + sbdb.DBTableName("WELLTWT") + " WHERE well_id=? ORDER BY depth";
        try (PreparedStatement ps = sbdb.getDatabase().prepareStatement(sql)) {
            ps.setInt(1, getWellID());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    list.add(new double[]{rs.getDouble(1), rs.getDouble(2)});
                }
            }
        }
        // Returns null, not an empty list, when the well has no pairs.
        return list.isEmpty() ? null : list;
    }

    /** Copies of the well's interval lithology entries. */
    private List<LithBase> copyLithology() throws SQLException {
        List<LithBase> copy = new ArrayList<>();
        for (LithBase b : getLithIntervals()) {
            // Deep copies, so the before and after lists of an edit share no objects with each
            // other or with the held list. Anything that is not a LithInterval is taken as a
            // LithQualifier.
            copy.add(b instanceof LithInterval li ? new LithInterval(sbdb, li) : new LithQualifier(sbdb, (LithQualifier) b));
        }
        return copy;
    }

    /** An undoable replacement of the well's interval lithology: doEdit and redo store after, undo before. */
    private class LithEdit extends util.SbugsEdit {

        private final List<LithBase> before;
        private final List<LithBase> after;

        LithEdit(List<LithBase> before, List<LithBase> after) {
            this.before = before;
            this.after = after;
        }

        /**
         * Undo and redo store and commit. A failure there is thrown as CannotUndoException,
         * because undo and redo declare no checked exception.
         */
        private void store(List<LithBase> list) {
            try {
                storeLithology(new ArrayList<>(list));
                sbdb.commit();
            } catch (SQLException | SBException e) {
                throw new javax.swing.undo.CannotUndoException();
            }
            notifyObservers(LithBase.class);
        }

        @Override
        public void doEdit() throws SBException, SQLException {
            // doEdit does not commit; applyLith commits after it.
            storeLithology(new ArrayList<>(after));
        }

        @Override
        public void undo() {
            super.undo();
            store(before);
        }

        @Override
        public void redo() {
            super.redo();
            store(after);
        }

        @Override
        public String getPresentationName() {
            return "Lithology";
        }
    }

    /** Stores and commits a changed lithology list and answers the edit undoing it. */
    private javax.swing.undo.UndoableEdit applyLith(List<LithBase> before, List<LithBase> after)
            throws SQLException, SBException {
        // Sorted by the natural order of LithBase before storing.
        after.sort(null);
        LithEdit e = new LithEdit(before, after);
        e.doEdit();
        sbdb.commit();
        return e;
    }

    /**
     * Puts a lithology at a depth: a qualifier is added there; a main lithology is given to the
     * interval holding the depth (or a new interval at the depth). Answers the edit undoing it.
     */
    public javax.swing.undo.UndoableEdit insertInterval(Lithology lith, double depth) throws SQLException, SBException {
        List<LithBase> before = copyLithology();
        List<LithBase> after = copyLithology();
        // A qualifier is added beside what is already there.
        if (lith.isQual()) {
            after.add(new LithQualifier(sbdb, depth, lith));
        } else {
            boolean set = false;
            for (LithBase b : after) {
                // Bounds are inclusive, so at a shared boundary both intervals take the lithology.
                if (b instanceof LithInterval li && depth >= li.getTopDepth() && depth <= li.getBaseDepth()) {
                    li.setLithology(lith);
                    set = true;
                }
            }
            if (!set) {
                // No interval holds the depth, so a new one of zero thickness is put there.
                after.add(new LithInterval(sbdb, depth, depth, lith));
            }
        }
        return applyLith(before, after);
    }

    /**
     * Adds an interval of a lithology between two depths (either order); intervals it covers are
     * removed and those it overlaps are cut back. Answers the edit undoing it.
     */
    public javax.swing.undo.UndoableEdit addLithInterval(Lithology lith, double depth1, double depth2)
            throws SQLException, SBException {
        // Example: an interval 100 to 200 and a new 120 to 150 give 100 to 120, 150 to 200, and
        // the new 120 to 150.
        double top = Math.min(depth1, depth2);
        double base = Math.max(depth1, depth2);
        List<LithBase> before = copyLithology();
        List<LithBase> after = new ArrayList<>();
        for (LithBase b : copyLithology()) {
            if (b instanceof LithInterval li) {
                // Intervals lying within the new range go; qualifiers are kept as they are.
                if (li.getTopDepth() >= top && li.getBaseDepth() <= base) {
                    continue;
                }
                // An interval reaching past the new range on both sides is split: its lower part
                // becomes a new interval and it keeps its upper part.
                if (li.getTopDepth() < top && li.getBaseDepth() > base) {
                    after.add(new LithInterval(sbdb, base, li.getBaseDepth(), li.getLithology()));
                    li.setBaseDepth(top);
                } else if (li.getTopDepth() < top && li.getBaseDepth() > top) {
                    li.setBaseDepth(top);
                } else if (li.getTopDepth() < base && li.getBaseDepth() > base) {
                    li.setTopDepth(base);
                }
            }
            after.add(b);
        }
        after.add(new LithInterval(sbdb, top, base, lith));
        return applyLith(before, after);
    }

    /** Fills the gaps between the well's lithology intervals with a lithology; answers the edit undoing it. */
    public javax.swing.undo.UndoableEdit fillLithIntervals(Lithology lith) throws SQLException, SBException {
        List<LithBase> before = copyLithology();
        List<LithBase> after = copyLithology();
        List<LithInterval> intervals = new ArrayList<>();
        for (LithBase b : after) {
            if (b instanceof LithInterval li) {
                intervals.add(li);
            }
        }
        intervals.sort(null);
        // Only gaps between intervals are filled, nothing above the first or below the last.
        // Example: 100 to 120 and 130 to 150 give a fill from 120 to 130. Gaps of 1e-6 m or less
        // are left.
        for (int i = 1; i < intervals.size(); i++) {
            double gapTop = intervals.get(i - 1).getBaseDepth();
            double gapBase = intervals.get(i).getTopDepth();
            if (gapBase > gapTop + 1e-6) {
                after.add(new LithInterval(sbdb, gapTop, gapBase, lith));
            }
        }
        return applyLith(before, after);
    }

    /** Gives an interval another lithology; answers the edit undoing it. */
    public javax.swing.undo.UndoableEdit updateLithInterval(LithInterval li, Lithology lith) throws SQLException, SBException, SBPermissionException {
        List<LithBase> before = copyLithology();
        List<LithBase> after = copyLithology();
        for (LithBase b : after) {
            // after holds copies, so the interval is found by its depths, within 1e-6 m.
            if (b instanceof LithInterval x && Math.abs(x.getTopDepth() - li.getTopDepth()) < 1e-6
                    && Math.abs(x.getBaseDepth() - li.getBaseDepth()) < 1e-6) {
                x.setLithology(lith);
            }
        }
        // The caller's interval is changed too, so it agrees with what is stored.
        li.setLithology(lith);
        return applyLith(before, after);
    }

    /**
     * Moves the interval boundary at one depth to another: intervals ending or starting there
     * follow. The edit is answered unapplied (doEdits applies it).
     */
    public util.SbugsCompoundEdit updateLithInterval(double origDepth, double newDepth) throws SQLException, SBPermissionException {
        List<LithBase> before = copyLithology();
        List<LithBase> after = copyLithology();
        for (LithBase b : after) {
            if (b instanceof LithInterval li) {
                // Both ends are tested, so the intervals above and below the boundary move
                // together.
                if (Math.abs(li.getBaseDepth() - origDepth) < 1e-6) {
                    li.setBaseDepth(newDepth);
                }
                if (Math.abs(li.getTopDepth() - origDepth) < 1e-6) {
                    li.setTopDepth(newDepth);
                }
            }
        }
        after.sort(null);
        // Answered unapplied: nothing is stored until the caller runs the edit.
        util.SbugsCompoundEdit edit = new util.SbugsCompoundEdit("Move lithology boundary");
        edit.addEdit(new LithEdit(before, after));
        edit.end();
        return edit;
    }

    /**
     * Puts into the map (by species ID) the taxa occurring in the well's analyses of a
     * discipline (0 for all), analyst (user ID, 0 for all) and analysis number (0 for all).
     */
    public void fillTaxonList(Map<Integer, Taxon> taxa, char discID, int analystID, int analyNo) throws SQLException, SBException {
        for (Smpdtl d : getAnalyses(discID, null, analyNo)) {
            // The analyst filter is by user ID, so getAnalyses is asked for all analysts.
            if (analystID > 0 && d.getHeader().getAnalystUsrid() != analystID) {
                continue;
            }
            for (TaxonOcc o : d.getOccurUnsorted()) {
                if (o.getTaxon() != null) {
                    // Keyed by species ID, so a taxon found in many analyses is put once.
                    taxa.put(o.getTaxon().getSpecID(), o.getTaxon());
                }
            }
        }
    }

    /**
     * Sorts taxa by the depth of their first downhole occurrence (order 0) or of their last
     * downhole occurrence (order 1) in the discipline's analyses.
     */
    public void sortTaxonList(List<Taxon> taxa, com.stratadata.model3.Discipline disc, int order) throws SQLException, SBException {
        Map<Integer, Double> first = new HashMap<>();
        Map<Integer, Double> last = new HashMap<>();
        for (Smpdtl d : getAnalyses(disc, null, 0)) {
            double depth = d.getSample().getDepth();
            for (TaxonOcc o : d.getOccurUnsorted()) {
                first.merge(o.getSpecID(), depth, Math::min);
                last.merge(o.getSpecID(), depth, Math::max);
            }
        }
        Map<Integer, Double> key = order == 0 ? first : last;
        // Taxa with no occurrence sort last. Example: with order 0, a taxon first found at 900 m
        // comes before one first found at 1200 m.
        taxa.sort((a, b) -> Double.compare(key.getOrDefault(a.getSpecID(), Double.MAX_VALUE),
                key.getOrDefault(b.getSpecID(), Double.MAX_VALUE)));
    }

    // ------------------------------------------------------------------ analyses

    /** Reads the well's analyst suites and analyses and hangs the analyses on their samples. */
    public void loadAnalyses() throws SQLException {
        if (analysesLoaded) {
            return;
        }
        // Analyses hang on samples, so the samples are read first.
        loadSamples();
        analystHeaders = new ArrayList<>();
        if (!inDb(sbdb)) {
            analysesLoaded = true;
            return;
        }
        Map<Integer, AnalystHeader> byID = new HashMap<>();
        String sql = "SELECT * FROM " + sbdb.DBTableName("ANALY_HDR") + " WHERE well_id=? ORDER BY disc_id,usrid,analy_no";
        try (PreparedStatement ps = sbdb.getDatabase().prepareStatement(sql)) {
            ps.setInt(1, getWellID());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    int usr = rs.getInt("usrid");
                    AnalystHeader h = AnalystHeader.read(sbdb, rs, userAbr(usr));
                    analystHeaders.add(h);
                    byID.put(h.getAnalyID(), h);
                }
            }
        }
        // Cleared so that a repeated read does not hang an analysis twice.
        for (Sample s : samples) {
            s.getSmpdtls().clear();
        }
        sql = "SELECT * FROM " + sbdb.DBTableName("SMPDTL") + " WHERE well_id=?";
        try (PreparedStatement ps = sbdb.getDatabase().prepareStatement(sql)) {
            ps.setInt(1, getWellID());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    Sample s = getSample(rs.getInt("samp_id"));
                    AnalystHeader h = byID.get(rs.getInt("analy_id"));
                    // Rows whose sample or suite was not read are skipped.
                    if (s != null && h != null) {
                        s.addDtl(Smpdtl.read(sbdb, s, h, rs));
                    }
                }
            }
        }
        // Occurrences keep their occ_id order; those of an analysis that was not read are skipped.
        for (TaxonOcc o : TaxonOcc.load(sbdb, "WHERE well_id=? ORDER BY occ_id", getWellID())) {
            Sample s = getSample(o.getSampID());
            Smpdtl d = s == null ? null : s.getSmpdtl(o.getAnalyID());
            if (d != null) {
                d.occurrences.add(o);
            }
        }
        // Set only after every read succeeds, so a failure makes the next call read again.
        analysesLoaded = true;
    }

    private String userAbr(int usrid) {
        try {
            var u = sbdb.getUser(usrid);
            // An unknown user or a failed lookup shows the numeric ID instead of an abbreviation.
            return u == null ? String.valueOf(usrid) : u.getAbr();
        } catch (SQLException e) {
            return String.valueOf(usrid);
        }
    }

    public List<AnalystHeader> getAnalystHeaders() throws SQLException {
        loadAnalyses();
        return analystHeaders;
    }

    public Iterator<AnalystHeader> getAnalystHeaderIterator() throws SQLException {
        return getAnalystHeaders().iterator();
    }

    /** The analyst suite with this ID, or null. */
    public AnalystHeader getAnalystHeader(int analyID, boolean load) throws SQLException {
        for (AnalystHeader h : getAnalystHeaders()) {
            if (h.getAnalyID() == analyID) {
                return h;
            }
        }
        return null;
    }

    /**
     * The suite of an analyst (abbreviation), discipline and analysis number; with create, a
     * missing one is added.
     */
    public AnalystHeader getAnalystHeader(String analystAbr, char discID, int analyNo, boolean create)
            throws SQLException, SBException {
        for (AnalystHeader h : getAnalystHeaders()) {
            if (h.getAnalyst().equalsIgnoreCase(analystAbr) && h.getDiscID() == discID && h.getAnalyNumber() == analyNo) {
                return h;
            }
        }
        if (!create) {
            return null;
        }
        // A suite made here has no depth or date range, no comments, schemes 0 and colour black.
        return addAnalystHeader(analystAbr, discID, analyNo, null, null, null, null, "", 0, 0, Color.BLACK);
    }

    /** Adds an analyst suite and writes its row. */
    public AnalystHeader addAnalystHeader(String analystAbr, char discID, int analyNo, Double depthFrom,
            Double depthTo, java.util.Date dateFrom, java.util.Date dateTo, String comments, int envSchID,
            int abnSchID, Color colour) throws SQLException, SBException {
        checkWriteSB();
        int usrid = sbdb.getUserID(analystAbr);
        // An unknown analyst is refused only with a database; a workspace suite keeps the ID as
        // given.
        if (usrid <= 0 && inDb(sbdb)) {
            throw new SBException("Unknown analyst " + analystAbr);
        }
        AnalystHeader h = new AnalystHeader(sbdb, 0, getWellID(), usrid, analystAbr, discID, analyNo);
        h.setDetails(depthFrom, depthTo, dateFrom, dateTo, comments, envSchID, abnSchID, colour);
        // The row is written before the suite joins the list.
        h.insert();
        getAnalystHeaders().add(h);
        return h;
    }

    /** Writes a new analyst, discipline, number, schemes, comments and colour over a suite. */
    public void updateAnalystHeader(AnalystHeader h, String analystAbr, char discID, int analyNo, String comments,
            int envSchID, int abnSchID, Color colour) throws SQLException, SBException {
        checkWriteSB();
        int usrid = sbdb.getUserID(analystAbr);
        if (usrid <= 0 && inDb(sbdb)) {
            throw new SBException("Unknown analyst " + analystAbr);
        }
        h.update(usrid, analystAbr, discID, analyNo, comments, envSchID, abnSchID, colour);
        setChanged();
    }

    /**
     * Analyses of the well, ordered by sample depth, filtered by discipline (0 or ' ' for all),
     * analyst abbreviation (null for all) and analysis number (0 for all).
     */
    public List<Smpdtl> getAnalyses(char discID, String analyst, int analyNo) throws SQLException, SBException {
        loadAnalyses();
        List<Smpdtl> list = new ArrayList<>();
        for (Sample s : samples) {
            for (Smpdtl d : s.getSmpdtls()) {
                // Discipline 0 or ' ', a null or empty analyst, and a number of 0 or below each
                // mean no filter.
                if ((discID == 0 || discID == ' ' || d.getDiscID() == discID)
                        && (analyst == null || analyst.isEmpty() || analyst.equalsIgnoreCase(d.getAnalystAbr()))
                        && (analyNo <= 0 || d.getAnalyNo() == analyNo)) {
                    list.add(d);
                }
            }
        }
        return list;
    }

    /** As {@link #getAnalyses(char, String, int)} for a discipline, null for all. */
    public List<Smpdtl> getAnalyses(com.stratadata.model3.Discipline disc, String analyst, int analyNo) throws SQLException, SBException {
        // A null discipline is passed as char 0, meaning all disciplines.
        return getAnalyses(disc == null ? (char) 0 : disc.getChar(), analyst, analyNo);
    }

    /** Number of the suite's analyses that carry occurrences. */
    public int getAnalysesOccs(AnalystHeader h) throws SQLException, SBException {
        int n = 0;
        // null picks the Discipline overload (a char cannot be null), so analyses of all
        // disciplines are read.
        for (Smpdtl d : getAnalyses(null, null, 0)) {
            if (d.getAnalyID() == h.getAnalyID() && d.getNOccs() > 0) {
                n++;
            }
        }
        return n;
    }

    /** Deletes an analyst suite with all its analyses. */
    public void deleteAnalyses(AnalystHeader h) throws SQLException, SBException {
        checkWriteSB();
        // Occurrences and analyses go before the suite row; a workspace only changes memory.
        for (String t : inDb(sbdb) ? new String[]{"TAXONOCC", "SMPDTL", "ANALY_HDR"} : new String[0]) {
            String sql = "DELETE FROM " + sbdb.DBTableName(t) + " WHERE analy_id=?";
            try (PreparedStatement ps = sbdb.getDatabase().prepareStatement(sql)) {
                ps.setInt(1, h.getAnalyID());
                ps.executeUpdate();
            }
        }
        for (Sample s : getSamples()) {
            s.getSmpdtls().removeIf(d -> d.getAnalyID() == h.getAnalyID());
        }
        analystHeaders.remove(h);
        setChanged();
    }

    // ------------------------------------------------------------------ cores, casing, markers

    public Cores getCores() throws SQLException, SBException {
        if (cores == null) {
            cores = new Cores(sbdb, getWellID());
            cores.load();
        }
        return cores;
    }

    /** Records a change of each of this well's items in the audit trail of the database. */
    private void audit(String dataType, String change, List<?> items) throws SQLException {
        sbdb.updateAuditTrail(dataType, change, items, "in " + this);
    }

    /** Deletes cored intervals and commits. */
    public void deleteCoredIntervals(List<CoredInterval> list) throws SQLException, SBException, SBPermissionException {
        checkWrite();
        // Recorded before the delete, while the items still exist. This delete commits; casing and
        // marker deletes do not.
        audit("CORES", "DELETE", list);
        getCores().delete(list);
        sbdb.commit();
        setChanged();
    }

    public Casing getCasing() throws SQLException {
        if (casing == null) {
            casing = new Casing(sbdb, getWellID());
            casing.load();
        }
        return casing;
    }

    public void deleteCasingPoints(List<CasingPoint> list) throws SQLException, SBPermissionException {
        checkWrite();
        audit("CASING", "DELETE", list);
        getCasing().delete(list);
        setChanged();
    }

    public Markers getMarkers() throws SQLException {
        if (markers == null) {
            markers = new Markers(sbdb, getWellID());
            markers.load();
        }
        return markers;
    }

    public SeismicMarker addMarker(double depth, String name, Color colour) throws SQLException, SBException, SBPermissionException {
        checkWrite();
        SeismicMarker m = getMarkers().add(depth, name, colour);
        audit("MARKER", "INSERT", List.of(m));
        setChanged();
        return m;
    }

    public void deleteMarkers(List<SeismicMarker> list) throws SQLException, SBPermissionException {
        checkWrite();
        audit("MARKER", "DELETE", list);
        getMarkers().delete(list);
        setChanged();
    }

    public CoreShift getCoreShiftObj() throws SQLException {
        if (coreShift == null) {
            coreShift = new CoreShift(sbdb, getWellID());
            coreShift.load();
        }
        return coreShift;
    }

    public boolean hasShifts() throws SQLException {
        return getCoreShiftObj().size() > 0;
    }

    /** A depth (metres) corrected by the well's core shifts. */
    public double getCorrectedDepth(Double depth) throws SQLException {
        // A null depth gives 0.0, not a shifted depth.
        return depth == null ? 0.0 : depth + getCoreShiftObj().getShiftAt(depth);
    }

    public List<CoreImage> getCoreImages() throws SQLException {
        if (coreImages == null) {
            coreImages = CoreImage.load(sbdb, getWellID());
        }
        return coreImages;
    }

    public CoreImage addCoreImage(float top, float base, Object imageSet) throws SQLException, SBException {
        checkWriteSB();
        CoreImage ci = CoreImage.insert(sbdb, getWellID(), top, base, imageSet);
        getCoreImages().add(ci);
        setChanged();
        return ci;
    }

    public void deleteCoreImage(CoreImage ci) throws SQLException, SBException {
        checkWriteSB();
        ci.delete(sbdb);
        getCoreImages().remove(ci);
        setChanged();
    }

    // ------------------------------------------------------------------ TVD

    /** The actual (false) or planned (true) deviation survey. */
    public TVDList getTVDlist(boolean planned) throws SQLException {
        // Index 0 is the actual survey and index 1 the planned one; each is read once.
        int i = planned ? 1 : 0;
        if (tvdLists[i] == null) {
            tvdLists[i] = new TVDList(sbdb, getWellID(), planned);
            tvdLists[i].load();
        }
        return tvdLists[i];
    }

    // ------------------------------------------------------------------ lithology

    public void loadLithology() throws SQLException {
        if (lithIntervals == null) {
            lithIntervals = LithBase.loadForWell(sbdb, getWellID());
        }
    }

    public List<LithBase> getLithIntervals() throws SQLException {
        loadLithology();
        return lithIntervals;
    }

    /** Replaces the well's interval lithology by the given list and writes it. */
    public void storeLithology(List<LithBase> list) throws SQLException, SBException {
        checkWriteSB();
        LithBase.storeForWell(sbdb, getWellID(), list);
        // A copy is held, so later changes to list do not reach the well.
        lithIntervals = new ArrayList<>(list);
        setChanged();
    }

    /** Deletes a lithology interval or qualifier and answers the edit undoing it. */
    public javax.swing.undo.UndoableEdit deleteLithBase(LithBase lb) throws SQLException, SBException {
        List<LithBase> after = new ArrayList<>(getLithIntervals());
        after.remove(lb);
        // before is a new list holding the same objects, not the copies the other lithology edits
        // use.
        return applyLith(new ArrayList<>(getLithIntervals()), after);
    }

    public void deleteLithBases(List<LithBase> list) throws SQLException, SBException {
        List<LithBase> keep = new ArrayList<>(getLithIntervals());
        // Neither an undo edit nor a commit is made here.
        keep.removeAll(list);
        storeLithology(keep);
    }

    // ------------------------------------------------------------------ curves

    public Curves getCurves() throws SQLException {
        if (curves == null) {
            curves = new Curves(sbdb, getWellID());
            curves.load();
        }
        return curves;
    }

    public WellCurveService getCurveService() {
        if (curveService == null) {
            curveService = new WellCurveService(sbdb, getWellID());
        }
        return curveService;
    }

    public WitsmlCurveHeaderService getWitsmlCurveHeaderService() {
        if (witsmlCurveHeaderService == null) {
            witsmlCurveHeaderService = new WitsmlCurveHeaderService(sbdb, getWellID());
        }
        return witsmlCurveHeaderService;
    }

    public WitsmlCurveService getWitsmlCurveService() {
        if (witsmlCurveService == null) {
            // Built on this well's header service, so both share it.
            witsmlCurveService = new WitsmlCurveService(getWitsmlCurveHeaderService());
        }
        return witsmlCurveService;
    }

    public void addCurve(com.stratadata.model3.well.curve.Curve c) throws SQLException, SBPermissionException {
        checkWrite();
        getCurves().add(c);
        audit("LOG_CURVE", "INSERT", List.of(c));
        setChanged();
    }

    /** Adds and stores the curves, then commits. */
    public void addAndStoreCurves(List<com.stratadata.model3.well.curve.Curve> list)
            throws SQLException, SBPermissionException {
        for (com.stratadata.model3.well.curve.Curve c : list) {
            addCurve(c);
        }
        // One commit is made after all the curves, so a failure part way leaves the earlier ones
        // uncommitted.
        sbdb.commit();
    }

    public void updateCurve(com.stratadata.model3.well.curve.Curve c) throws SQLException, SBPermissionException {
        checkWrite();
        getCurves().update(c);
        sbdb.commit();
        setChanged();
    }

    public IPSBathy getIPSBathy() throws SQLException {
        if (ipsBathy == null) {
            ipsBathy = new IPSBathy();
            ipsBathy.load(sbdb, getWellID());
        }
        return ipsBathy;
    }

    // ------------------------------------------------------------------ interpretations

    /** Makes a WellInterp for every interpretation of the database not yet held. */
    public void loadInterps() throws SQLException, SBException {
        for (InterpHdr hdr : sbdb.getInterps()) {
            // Interpretations already held keep their WellInterp; new ones are made but not read.
            getAddInterp(hdr);
        }
    }

    public void loadInterp(WellInterp wi) throws SQLException, SBException {
        wi.load();
    }

    public boolean hasInterpLoaded(int interpID) {
        return interps.containsKey(interpID);
    }

    /**
     * The well's interpretation of that ID, or null; when it is not held yet the database's
     * interpretations are read first (a failure to read them is an SBException).
     */
    public WellInterp getInterp(int interpID) throws SBException {
        if (!interps.containsKey(interpID)) {
            try {
                loadInterps();
            } catch (SQLException e) {
                throw new SBException("Interpretations of " + getWellName() + " not read: " + e.getMessage(), e);
            }
        }
        // Returns null when the database has no interpretation of that ID.
        return interps.get(interpID);
    }

    public WellInterp getInterp(Integer interpID) throws SBException {
        return interpID == null ? null : getInterp(interpID.intValue());
    }

    public Iterator<WellInterp> getInterpIterator() {
        return interps.values().iterator();
    }

    /** The well's interpretation for the header, made when missing. */
    public WellInterp getAddInterp(InterpHdr hdr) {
        // Made once per interpretation ID; later calls answer the same object.
        return interps.computeIfAbsent(hdr.getInterpID(), k -> new WellInterp(this, hdr));
    }

    /** As {@link #getAddInterp(InterpHdr)}, reading its data when load is set. */
    public WellInterp getAddInterp(InterpHdr hdr, boolean load) throws SQLException {
        WellInterp wi = getAddInterp(hdr);
        if (load) {
            wi.load();
        }
        return wi;
    }

    /** Fills a combo with the well's interpretations. */
    /** Database errors are passed on unchecked (SuppressedSQLException). */
    public void fillInterpCombo(JComboBox<WellInterp> combo) {
        try {
            loadInterps();
        } catch (SQLException e) {
            throw model3.exception.SuppressedSQLException.withoutRollback(e);
        } catch (SBException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        // The combo is emptied and refilled in the order the interpretations were made.
        combo.removeAllItems();
        for (WellInterp wi : interps.values()) {
            combo.addItem(wi);
        }
    }
}
