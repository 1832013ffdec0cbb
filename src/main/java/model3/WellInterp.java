/*
 * Holds one interpretation of a well in memory, as depth-sorted lists for each kind of data, and
 * mirrors changes into the interpretation's tables through well_id and interp_id. load reads each
 * table into maps keyed by column name, builds the objects through their Builders and copies the
 * audit columns onto them. Most change methods check write access, validate, write through insert,
 * update, delete or InterpSql, re-sort, and call setChanged, so that a later notifyObservers
 * reaches viewers; most adds and deletes are also audited. When the database is not connected,
 * rows take ids from a counter in memory and nothing is written. Boundary moves and edits of
 * comments, picks and nodes answer InterpEdit objects whose undo and redo replay the same write
 * paths.
 */
package model3;

import com.stratadata.model3.Discipline;
import com.stratadata.model3.event.EventType;
import com.stratadata.model3.scheme.Boundary;
import com.stratadata.model3.wellinterp.LOCNode;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Set;
import javax.swing.undo.UndoableEdit;
import model3.wellinterp.InterpEdit;
import model3.wellinterp.InterpListViewer;
import util.InvalidFieldException;
import util.SBException;

/**
 * A well's interpretation in one version: intervals (zones) of each interval type, palaeo-
 * environment intervals, biostratigraphic comments, sequence picks, well events, interval
 * comments, scheme notes and the line of correlation. Lists are kept in depth order; every change
 * is written to the well's database at once (the caller commits; the line of correlation's node
 * edits commit themselves) and observers are told.
 */
@SuppressWarnings("deprecation")
public class WellInterp extends Observable {

    /** Zone order: shallowest top first, then higher level first, then shallowest base. */
    private static final Comparator<IGDIntervalZone> ZONE_ORDER = Comparator
            .comparingDouble(IGDIntervalZone::getTopDepth)
            .thenComparingInt(IGDIntervalZone::getHier)
            .thenComparingDouble(IGDIntervalZone::getBaseDepth);

    /** An undoable change of a biostratigraphic comment. */
    public static class BiocomEdit extends InterpEdit<Biocom> {
        /**
         * Package-private: addBiocom, updateBiocom and deleteBiocom make these, passing undo and
         * redo steps that replay removeBiocom, readdBiocom or setBiocom.
         */
        BiocomEdit(WellInterp interp, Biocom biocom, String name, Step undo, Step redo) {
            super(interp.db, interp, biocom, name, undo, redo);
        }

        /**
         * The comment this edit is about, which is kept as the edit's notifier.
         */
        public Biocom getBiocom() {
            return getNotifier();
        }
    }

    /**
     * The well whose samples every stored sample id is resolved against. Its id is the well_id of
     * the rows written by insert and read by rows.
     */
    private final Well well;
    /**
     * Taken from the well at construction. Its isConnected state decides, everywhere in this
     * class, whether changes reach the tables or stay in memory.
     */
    private final SBdb db;
    private final InterpHdr header;
    /**
     * Zone lists keyed by interval type, made on first use by zoneList. The list objects last as
     * long as the interpretation, because viewers and getIGDList(type, 0) hand them out directly.
     */
    private final Map<Integer, List<IGDIntervalZone>> zones = new HashMap<>();
    private final List<IGDIntervalEnv> envs = new ArrayList<>();
    private final List<Biocom> comments = new ArrayList<>();
    private final List<SQPick> picks = new ArrayList<>();
    private final List<WellEvent> events = new ArrayList<>();
    private final List<Intcom> intcoms = new ArrayList<>();
    private final List<Fault> faults = new ArrayList<>();
    /**
     * Row keys of the faults, kept apart from the Fault objects. A fault added while disconnected
     * maps to 0, and updateFault moves the key from the replaced object to its successor.
     */
    private final Map<Fault, Integer> faultIDs = new HashMap<>();
    /**
     * Scheme notes carry no row id. In the table they are addressed by well, interpretation and
     * scheme.
     */
    private final List<IGDHdr> hdrs = new ArrayList<>();
    /**
     * Cache of column maps for each interval type. getColMap fills it lazily and load clears it.
     */
    private final Map<Integer, IGDColMap> colMaps = new HashMap<>();
    /**
     * Null when the interpretation has no line of correlation. loadLOC makes a line only when at
     * least one LOC row exists.
     */
    private LOC loc;
    /**
     * Sent as the argument of the next notifyObservers() without arguments, and then cleared.
     */
    private IGDIntervalZone changedZone;

    public WellInterp(Well well, InterpHdr header) {
        this.well = well;
        this.db = well.getDataModel();
        this.header = header;
    }

    /** Id of a sample as stored. */
    static int sampID(Sample s) {
        // A missing sample is stored as id 0. On reading, 0 resolves to null unless some sample
        // has id 0.
        return s == null ? 0 : s.getSampID();
    }

    /**
     * Linear search of the well's samples by id. An id that is not found, including the 0 that num
     * gives for a null column, yields null.
     */
    private Sample sample(int sampID) throws SQLException {
        for (Sample s : well.getSamples()) {
            if (s.getSampID() == sampID) {
                return s;
            }
        }
        return null;
    }

    /** Number of records of an interpretation data type (DataType code) in this interpretation. */
    int count(int dataType) {
        // DataType.get picks the branch. Types not listed fall to the default, which counts the
        // comments of the type's discipline if the type has one, and the zones of its interval
        // type otherwise.
        DataType dt = DataType.get(dataType);
        return switch (dt) {
            case PALAEOENV -> envs.size();
            case SQPICKS -> picks.size();
            case WELLEVENTS -> events.size();
            case INTCOM -> intcoms.size();
            case FAULTS -> faults.size();
            case LOC -> loc == null ? 0 : loc.getSize();
            default -> dt.getDiscID() != '\0' ? getComments(dt.getDiscID()).size() : zoneList(dt.getIGDType()).size();
        };
    }

    // ---- reading ----

    /** Reads all the interpretation's data of the well (again). */
    public void load() throws SQLException {
        // a workspace's interpretation holds its data in memory only: there is nothing to read
        if (!db.isConnected()) {
            // Returning before anything is cleared keeps a workspace's lists and line of
            // correlation untouched.
            return;
        }
        // the kept lists are emptied, not dropped, so that windows showing them see the new data;
        // a zone read again stays the same object, so that workspace zones linked to it stay linked
        Map<Integer, List<IGDIntervalZone>> held = new HashMap<>();
        // Copies of the old zone lists for each type, so zones can still be matched by id after
        // the kept lists are emptied.
        zones.forEach((t, l) -> held.put(t, new ArrayList<>(l)));
        zones.values().forEach(List::clear);
        envs.clear();
        comments.clear();
        picks.clear();
        events.clear();
        intcoms.clear();
        hdrs.clear();
        colMaps.clear();
        // Both tables fill the same lists; the type column of each row, not the table, chooses the
        // list.
        for (String t : new String[]{"IGD", "IGD_LSTRAT"}) {
            for (Map<String, Object> r : rows(t)) {
                // A null TOP_ID or BASE_ID reads as 0, and so as a null sample.
                IGDIntervalZone.Builder b = new IGDIntervalZone.Builder(db, num(r, "IGD_TYPE"), sample(num(r, "TOP_ID")),
                        sample(num(r, "BASE_ID")), num(r, "HIER"), num(r, "SCH_ID"));
                b.uppZone(num(r, "UPP_ZONE")).lowZone(num(r, "LOW_ZONE")).uppInf(str(r, "UPP_INF")).lowInf(str(r, "LOW_INF"))
                        .qUzone("Y".equalsIgnoreCase(str(r, "Q_UZONE"))).qLzone("Y".equalsIgnoreCase(str(r, "Q_LZONE")))
                        .sep(str(r, "SEP")).topBnd(num(r, "TOP_BND")).baseBnd(num(r, "BASE_BND"))
                        .topAnalyst(num(r, "TOP_ANALYST")).baseAnalyst(num(r, "BASE_ANALYST"));
                int igdID = num(r, "IGD_ID");
                // An old zone is reused only when the old list of the same type held that id. A
                // row whose type has changed therefore yields a new object.
                IGDIntervalZone z = held.getOrDefault(b.igdType, List.of()).stream().filter(h -> h.getID() == igdID).findFirst().orElse(null);
                if (z == null) {
                    z = new IGDIntervalZone(b);
                } else {
                    // set refreshes the existing object in place, so it keeps its identity for the
                    // workspace zones linked to it.
                    z.set(b);
                }
                // Copies the row id and the creator and modifier columns onto the zone.
                audit(z, r, "IGD_ID");
                zoneList(z.getIGDType()).add(z);
            }
        }
        // Sorting waits until both tables are read, because one list can mix rows from both.
        for (List<IGDIntervalZone> l : zones.values()) {
            l.sort(ZONE_ORDER);
        }
        for (Map<String, Object> r : rows("IGD_ENV")) {
            IGDIntervalEnv.Builder b = new IGDIntervalEnv.Builder(db, sample(num(r, "TOP_ID")), sample(num(r, "BASE_ID")), num(r, "ENVSCH_ID"))
                    .up(num(r, "UP")).ud(num(r, "UD")).lp(num(r, "LP")).ld(num(r, "LD")).qual(num(r, "QUAL"));
            IGDIntervalEnv e = new IGDIntervalEnv(b);
            audit(e, r, "ENV_ID");
            envs.add(e);
        }
        // Palaeoenvironment intervals are ordered by top depth only.
        envs.sort(Comparator.comparingDouble(IGDInterval::getTopDepth));
        for (Map<String, Object> r : rows("BCMMNTS")) {
            Biocom.Builder b = new Biocom.Builder(db, IGDScheme.discipline(str(r, "DISC")), num(r, "ANALYST"), sample(num(r, "TOP_ID")),
                    str(r, "COMMENTS")).source(str(r, "SOURCE"));
            // The base is set only when the column is not null; otherwise the builder keeps its
            // default.
            if (r.get("BASE_ID") != null) {
                b.baseSample(sample(num(r, "BASE_ID")));
            }
            Biocom c = new Biocom(b);
            audit(c, r, "BCM_ID");
            comments.add(c);
        }
        sortComments();
        for (Map<String, Object> r : rows("SQPICK")) {
            // The first scheme answered by getIGDSchemes that holds the id supplies the surface.
            // An unknown id leaves the pick without a surface, and getSQPicks(schID) and
            // getSequenceSchemes then skip that pick.
            Surface surface = findSurface(num(r, "SURFACE_ID"));
            // For OBSERVED and QUESTIONABLE only a Boolean true counts; null or any other value
            // reads as false.
            SQPick.Builder b = new SQPick.Builder(db, surface, sample(num(r, "SMP_ID")), num(r, "BND"))
                    .observed(Boolean.TRUE.equals(r.get("OBSERVED"))).questionable(Boolean.TRUE.equals(r.get("QUESTIONABLE")))
                    .informalName(str(r, "INF_NAME"));
            SQPick p = new SQPick(b);
            audit(p, r, "PICK_ID");
            picks.add(p);
        }
        sortPicks();
        for (Map<String, Object> r : rows("EVENTS")) {
            WellEvent.Builder b = new WellEvent.Builder().event(db.getSBEvent(num(r, "EV_ID")))
                    .type(EventType.getType(str(r, "EV_TYPE").charAt(0))).sample(sample(num(r, "SMP_ID")))
                    .confidence(com.stratadata.model3.scheme.Confidence.getConfidence(num(r, "CONFIDENCE")))
                    .errPlus(dbl(r, "ERR_PLUS")).errMinus(dbl(r, "ERR_MINUS")).qualifier(str(r, "QUALIFIER"))
                    .comments(str(r, "COMMENTS")).analyst(num(r, "ANALYST")).discID(IGDScheme.discipline(str(r, "DISC")))
                    .source(str(r, "SOURCE")).company(str(r, "COMPANY"));
            WellEvent e = new WellEvent(db, b);
            audit(e, r, "WEV_ID");
            events.add(e);
        }
        sortEvents();
        for (Map<String, Object> r : rows("INTCMMNTS")) {
            Intcom c = new Intcom(db, num(r, "IGD_TYPE"), dbl(r, "TOP_DEPTH"), dbl(r, "BASE_DEPTH"), str(r, "COMMENTS"));
            audit(c, r, "INTCOM_ID");
            intcoms.add(c);
        }
        intcoms.sort(Comparator.comparingDouble(Intcom::getTopDepth));
        // Faults are cleared here rather than with the other lists. A disconnected interpretation
        // returned earlier, so its faults in memory are not touched either.
        faults.clear();
        faultIDs.clear();
        for (Map<String, Object> r : rows("FAULTS")) {
            // A null THROW_DIST reads as a throw of 0.
            Fault fault = new Fault(sample(num(r, "SMP_ID")), Boundary.getBnd(num(r, "BND")), dbl(r, "THROW_DIST") == null ? 0
                    : dbl(r, "THROW_DIST"), str(r, "LABEL"));
            faults.add(fault);
            // The row key lives in faultIDs because Fault objects carry none, and updateFault
            // needs it to address the row.
            faultIDs.put(fault, num(r, "FAULT_ID"));
        }
        sortFaults();
        for (Map<String, Object> r : rows("IGD_HDR")) {
            hdrs.add(new IGDHdr(num(r, "SCH_ID"), str(r, "COMMENTS"), str(r, "SOURCE"), str(r, "AUTHORISED")));
        }
        // The line of correlation is read last. loadLOC first resets loc to null, so a line
        // deleted from the table disappears.
        loadLOC(well.getWellID());
    }

    /**
     * Reads every column of every row for this well and interpretation into maps keyed by column
     * label. The values stay as the driver's objects; num, dbl and str convert them.
     */
    private List<Map<String, Object>> rows(String table) throws SQLException {
        List<Map<String, Object>> list = new ArrayList<>();
        String sql = "SELECT * FROM " + db.DBTableName(table) + " WHERE well_id=? AND interp_id=?";
        try (PreparedStatement ps = db.getDatabase().prepareStatement(sql)) {
            ps.setInt(1, well.getWellID());
            ps.setInt(2, header.getInterpID());
            try (ResultSet rs = ps.executeQuery()) {
                int n = rs.getMetaData().getColumnCount();
                while (rs.next()) {
                    Map<String, Object> row = new HashMap<>();
                    for (int i = 1; i <= n; i++) {
                        // Upper-casing the label makes the lookups by constant names such as
                        // IGD_ID work whatever case the driver reports.
                        row.put(rs.getMetaData().getColumnLabel(i).toUpperCase(), rs.getObject(i));
                    }
                    list.add(row);
                }
            }
        }
        return list;
    }

    /**
     * SQL NULL and an absent key both read as 0. Any Number is narrowed with intValue, so a
     * BigDecimal 12 gives 12.
     */
    private static int num(Map<String, Object> r, String c) {
        Object o = r.get(c);
        return o == null ? 0 : ((Number) o).intValue();
    }

    /**
     * Unlike num, null stays null, so callers can tell a missing value from 0.0.
     */
    private static Double dbl(Map<String, Object> r, String c) {
        Object o = r.get(c);
        return o == null ? null : ((Number) o).doubleValue();
    }

    /**
     * Values that are not strings are turned to text with toString; null stays null.
     */
    private static String str(Map<String, Object> r, String c) {
        Object o = r.get(c);
        return o == null ? null : o.toString();
    }

    /**
     * Fills the InterpRow fields shared by all row types. The id comes from the table's own key
     * column, named by idCol.
     */
    private static void audit(InterpRow row, Map<String, Object> r, String idCol) {
        row.id = num(r, idCol);
        row.creator = num(r, "CREATOR");
        // CREATED and MODIFIED are cast to java.util.Date, which JDBC Timestamp and Date values
        // extend.
        row.created = (Date) r.get("CREATED");
        row.modifier = num(r, "MODIFIER");
        row.modified = (Date) r.get("MODIFIED");
    }

    /**
     * The first scheme holding the id wins; the result is null when none does.
     */
    private Surface findSurface(int surfaceID) throws SQLException {
        for (IGDScheme s : db.getIGDSchemes(10, true)) {
            Surface surface = s.getSurface(surfaceID);
            if (surface != null) {
                return surface;
            }
        }
        return null;
    }

    // ---- writing ----

    private void insert(InterpRow row) throws SQLException {
        // Every insert stamps the modifier. For rows that keep a creator, creator and created take
        // the same values, so a new row starts with created equal to modified.
        row.modifier = db.getUserID();
        row.modified = new Date();
        if (row.hasCreator()) {
            row.creator = row.modifier;
            row.created = row.modified;
        }
        // While disconnected, ids count 1, 2, 3 and so on from nextMemoryID, so rows in memory
        // still have distinct ids, and nothing is written.
        if (!db.isConnected()) {
            row.id = nextMemoryID++;
            return;
        }
        // The row's own columns come first, then the fixed well, interpretation and audit columns.
        // The two lists must keep the same length and order, because InterpSql.insert pairs names
        // and values by position.
        List<String> cols = new ArrayList<>(List.of(row.columns()));
        List<Object> vals = new ArrayList<>(java.util.Arrays.asList(row.values()));
        cols.add("well_id");
        vals.add(well.getWellID());
        cols.add("interp_id");
        vals.add(header.getInterpID());
        cols.add("modifier");
        vals.add(row.modifier);
        cols.add("modified");
        vals.add(row.modified);
        if (row.hasCreator()) {
            cols.add("creator");
            vals.add(row.creator);
            cols.add("created");
            vals.add(row.created);
        }
        // InterpSql.insert answers the new row key, which becomes the id used by later updates and
        // deletes.
        row.id = InterpSql.insert(db, row.table(), cols.toArray(new String[0]), vals.toArray());
    }

    /**
     * One counter shared by every row type of this interpretation, starting at 1.
     */
    private int nextMemoryID = 1;

    /**
     * Stamps modifier and modified even when disconnected, so a workspace row also shows who
     * changed it last. The creator columns are never rewritten here.
     */
    private void update(InterpRow row) throws SQLException {
        row.modifier = db.getUserID();
        row.modified = new Date();
        if (!db.isConnected()) {
            return;
        }
        List<String> cols = new ArrayList<>(List.of(row.columns()));
        List<Object> vals = new ArrayList<>(java.util.Arrays.asList(row.values()));
        cols.add("modifier");
        vals.add(row.modifier);
        cols.add("modified");
        vals.add(row.modified);
        // The row is addressed by its own id column alone.
        InterpSql.update(db, row.table(), cols.toArray(new String[0]), vals.toArray(), InterpSql.cols(row.idColumn()), row.id);
    }

    /**
     * When disconnected there is no row to remove; the callers only drop the object from memory.
     */
    private void delete(InterpRow row) throws SQLException {
        if (db.isConnected()) {
            InterpSql.delete(db, row.table(), InterpSql.cols(row.idColumn()), row.id);
        }
    }

    /** As checkWrite, for changes whose callers expect a permission refusal. */
    private void checkPermission(int wellID) throws util.SBPermissionException, SQLException {
        // Disconnected interpretations pass. Otherwise the test is made on this interpretation's
        // own well, and the denial reason becomes the message.
        if (db.isConnected() && !well.canWrite(db, null)) {
            throw new util.SBPermissionException(well.getDeniedReason(db, "well", false));
        }
    }

    private void checkWrite(int wellID) throws SBException, SQLException {
        // The same test as checkPermission, but a refusal is raised as SBException, which most
        // change methods declare.
        if (db.isConnected() && !well.canWrite(db, null)) {
            throw new SBException(well.getDeniedReason(db, "well", false));
        }
    }

    // ---- header ----

    public InterpHdr getHeader() {
        return header;
    }

    public int getInterpId() {
        return header.getInterpID();
    }

    /**
     * Answers the same header id as getInterpId.
     */
    public int getInterpID() {
        return header.getInterpID();
    }

    public SBdb getDatabase() {
        return db;
    }

    public Well getWell() {
        return well;
    }

    /** Reads the interpretation's data from its database when it holds none yet (a workspace's is kept as it is). */
    void loadIfEmpty() throws SQLException {
        // hasData() does not look at faults, so hasData(25), which tests the fault list, is asked
        // as well. If either finds data, the reload is skipped.
        if (!hasData() && !hasData(25)) {
            load();
        }
    }

    /** Whether the interpretation holds any data. */
    public boolean hasData() {
        // Lists made by zoneList may exist and be empty, so each list is tested rather than the
        // map.
        for (List<IGDIntervalZone> l : zones.values()) {
            if (!l.isEmpty()) {
                return true;
            }
        }
        // Faults, scheme notes and column maps are not counted here.
        return !envs.isEmpty() || !comments.isEmpty() || !picks.isEmpty() || !events.isEmpty() || !intcoms.isEmpty()
                || loc != null && loc.getSize() > 0;
    }

    /** Whether the interpretation holds data of an interval type (5 palaeoenvironments, 20 events, 21 picks, 23 LOC). */
    public boolean hasData(int igdType) {
        // A number that is not listed is taken as a zone type, and asking for it makes an empty
        // list for that type through zoneList.
        switch (igdType) {
            case 5:
                return !envs.isEmpty();
            case 19:
                return !comments.isEmpty();
            case 22:
                return !intcoms.isEmpty();
            case 20:
                return !events.isEmpty();
            case 21:
                return !picks.isEmpty();
            case 23:
                return loc != null && loc.getSize() > 0;
            case 25:
                return !faults.isEmpty();
            default:
                return !zoneList(igdType).isEmpty();
        }
    }

    // ---- zones ----

    private List<IGDIntervalZone> zoneList(int igdType) {
        // computeIfAbsent makes and keeps an empty list, so every caller of one type shares a
        // single list object.
        return zones.computeIfAbsent(igdType, k -> new ArrayList<>());
    }

    /** Zones of a type in depth order. */
    public List<IGDIntervalZone> getIGDList(int igdType) {
        // A copy, so callers can change it without touching the kept order.
        return new ArrayList<>(zoneList(igdType));
    }

    /** Zones of a type and scheme; for any scheme (0) the list this interpretation keeps. */
    public List<IGDIntervalZone> getIGDList(int igdType, int schID) {
        // With 0 the live list is answered, not a copy, so changing it changes the interpretation.
        if (schID == 0) {
            return zoneList(igdType);
        }
        List<IGDIntervalZone> list = new ArrayList<>();
        for (IGDIntervalZone z : zoneList(igdType)) {
            if (z.getSchID() == schID) {
                list.add(z);
            }
        }
        return list;
    }

    /** Zones of a type and scheme (0 = any) at levels hierFrom to hierTo. */
    public List<IGDIntervalZone> getIGDList(int igdType, int schID, int hierFrom, int hierTo) {
        // Both bounds are inclusive: hierFrom 1 and hierTo 2 keep levels 1 and 2.
        List<IGDIntervalZone> list = new ArrayList<>();
        for (IGDIntervalZone z : getIGDList(igdType, schID)) {
            if (z.getHier() >= hierFrom && z.getHier() <= hierTo) {
                list.add(z);
            }
        }
        return list;
    }

    /** Schemes used by the zones of a type. */
    public List<IGDScheme> getIGDSchemes(int igdType) {
        // LinkedHashSet keeps first-seen order, which follows the zones' depth order, and drops
        // repeats. Scheme ids that findIGDScheme cannot resolve are skipped.
        Set<IGDScheme> set = new LinkedHashSet<>();
        for (IGDIntervalZone z : zoneList(igdType)) {
            IGDScheme s = db.findIGDScheme(z.getSchID());
            if (s != null) {
                set.add(s);
            }
        }
        return new ArrayList<>(set);
    }

    /** Sequence schemes of the picked surfaces. */
    public List<IGDScheme> getSequenceSchemes() throws SQLException {
        // Picks whose surface was not found at load time are skipped.
        Set<IGDScheme> set = new LinkedHashSet<>();
        for (SQPick p : picks) {
            if (p.getSurface() != null) {
                set.add(p.getSurface().getScheme());
            }
        }
        return new ArrayList<>(set);
    }

    /** Ids of the biozone schemes used, of a discipline (all when null). */
    public Set<Integer> getBiozoneSchemes(Discipline disc) {
        Set<Integer> ids = new LinkedHashSet<>();
        for (IGDScheme s : getIGDSchemes(4)) {
            if (disc == null || s.getDiscipline() == disc) {
                ids.add(s.getID());
            }
        }
        return ids;
    }

    /** Records a change of each item of well wellID in this version in the audit trail of the database. */
    private void audit(String dataType, String change, List<?> items, int wellID) throws SQLException {
        // The audit text names the well id and this version's header text.
        db.updateAuditTrail(dataType, change, items, "in well " + wellID + " (" + header + ")");
    }

    /** Adds a zone. */
    public IGDIntervalZone addZone(IGDIntervalZone.Builder b, Well w) throws SQLException, SBException, InvalidFieldException {
        // The access and field checks run before the object is made and the row inserted, so a
        // refused or invalid zone leaves nothing behind.
        checkWrite(w.getWellID());
        checkZone(b);
        IGDIntervalZone z = new IGDIntervalZone(b);
        // insert runs before the audit call, so the zone already carries its id and stamps when it
        // is recorded.
        insert(z);
        audit("IGDINTERVAL", "INSERT", List.of(z), w.getWellID());
        List<IGDIntervalZone> l = zoneList(z.getIGDType());
        l.add(z);
        // Re-sorting keeps ZONE_ORDER. setChanged only marks the change; observers hear of it on
        // the caller's notifyObservers.
        l.sort(ZONE_ORDER);
        setChanged();
        return z;
    }

    /**
     * Changes a zone. With syncBnd, zones of other schemes whose top (base) is at the old top
     * (base) sample take the new boundary type too.
     */
    /** A zone needs a top sample not below its base and a name or unit. */
    private static void checkZone(IGDIntervalZone.Builder b) throws InvalidFieldException {
        // Equal depths pass, so a zone may start and end at one sample. The unit test passes with
        // a positive upper unit id or a non-blank informal name.
        if (b.getTopSample() == null || b.getBaseSample() == null) {
            throw new InvalidFieldException("An interval needs a top and a base sample.");
        }
        if (b.getBaseSample().getDepth() < b.getTopSample().getDepth()) {
            throw new InvalidFieldException("Top sample is below base sample.");
        }
        if (b.getUppZone() <= 0 && (b.uppInf == null || b.uppInf.trim().isEmpty())) {
            throw new InvalidFieldException("An interval needs an upper unit or name.");
        }
    }

    public IGDIntervalZone updateZone(IGDIntervalZone z, IGDIntervalZone.Builder b, Well w, boolean syncBnd) throws SQLException, SBException,
            InvalidFieldException {
        return updateZone(z, b, w, syncBnd, false);
    }

    /** As updateZone; only with changeScheme may the builder put the zone in another scheme. */
    public IGDIntervalZone updateZone(IGDIntervalZone z, IGDIntervalZone.Builder b, Well w, boolean syncBnd, boolean changeScheme)
            throws SQLException, SBException, InvalidFieldException {
        checkWrite(w.getWellID());
        checkZone(b);
        // A zone with no scheme yet (id 0 or below) may take any scheme; otherwise moving it needs
        // changeScheme. For example, a zone in scheme 7 and a builder with 9, without
        // changeScheme, fail before anything is written.
        if (!changeScheme && b.getSchID() != z.getSchID() && z.getSchID() > 0) {
            throw new SBException("Interval " + z + " can't be moved to another scheme here.");
        }
        // The old samples are taken before set, because the sync below matches other zones against
        // where this zone's boundaries used to be.
        Sample oldTop = z.getTopSample();
        Sample oldBase = z.getBaseSample();
        z.set(b);
        update(z);
        if (syncBnd) {
            // Only zones of the same interval type are synchronised, in any scheme, and samples
            // are matched by identity rather than depth.
            for (IGDIntervalZone other : zoneList(z.getIGDType())) {
                if (other == z) {
                    continue;
                }
                IGDIntervalZone.Builder ob = IGDIntervalZone.Builder.copyOf(other);
                boolean changed = false;
                // A boundary type is copied only where it differs, so zones that already agree are
                // not rewritten.
                if (other.getTopSample() == oldTop && other.getTopBndInt() != z.getTopBndInt()) {
                    ob.topBnd(z.getTopBndInt());
                    changed = true;
                }
                if (other.getBaseSample() == oldBase && other.getBaseBndInt() != z.getBaseBndInt()) {
                    ob.baseBnd(z.getBaseBndInt());
                    changed = true;
                }
                if (changed) {
                    other.set(ob);
                    update(other);
                }
            }
        }
        // Sorting happens after the synced updates, since the edited zone may have moved.
        zoneList(z.getIGDType()).sort(ZONE_ORDER);
        setChanged();
        return z;
    }

    public void deleteZones(Well w, List<IGDIntervalZone> toDelete) throws SQLException, SBException {
        checkWrite(w.getWellID());
        // The audit is recorded before the rows go. toDelete may hold zones of several types, and
        // each is removed from its own list.
        audit("IGDINTERVAL", "DELETE", toDelete, w.getWellID());
        for (IGDIntervalZone z : toDelete) {
            delete(z);
            zoneList(z.getIGDType()).remove(z);
        }
        setChanged();
    }

    /**
     * Stores workspace zones (data type dType) in this interpretation and links each to its stored
     * zone; a zone linked to one of this interpretation's zones is stored already and left.
     */
    public void storeZones(List<IGDIntervalZone> wsZones, int wellID, int dType) throws SQLException, SBException {
        for (IGDIntervalZone ws : wsZones) {
            // A workspace zone whose link is one of this interpretation's zones counts as stored
            // already. A null link, or a link to another interpretation's zone, leads to storing
            // it again.
            if (zoneList(ws.getIGDType()).contains(ws.getLink())) {
                continue;
            }
            // at the well's samples of the same depths and type, in the scheme and units the workspace's are linked to
            IGDIntervalZone.Builder b = IGDIntervalZone.Builder.copyOf(ws, db, wellSample(ws.getTopSample()),
                    wellSample(ws.getBaseSample()))
                    .topAnalyst(Audit.mapUser(db, ws.db(), ws.getTopAnalyst())).baseAnalyst(Audit.mapUser(db, ws.db(), ws.getBaseAnalyst()));
            IGDScheme s = ws.scheme();
            // When the workspace scheme is linked to a database scheme, the scheme and unit ids
            // are translated. An unlinked unit becomes 0, which checkZone refuses for the upper
            // unit unless an informal name is set.
            if (s != null && s.getLink() != null) {
                IGDUnitBase upp = s.findUnitBase(ws.getUppZone());
                IGDUnitBase low = s.findUnitBase(ws.getLowZone());
                b.schID = s.getLink().getID();
                b.uppZone = upp != null && upp.getLink() != null ? upp.getLink().getUnitID() : 0;
                b.lowZone = low != null && low.getLink() != null ? low.getLink().getUnitID() : 0;
            }
            // Each zone passes through addZone's checks and write. A failure stops the loop,
            // leaving the earlier zones stored and linked.
            try {
                ws.setLink(addZone(b, well));
            } catch (InvalidFieldException e) {
                throw new SBException(e.getMessage(), e);
            }
        }
    }

    /** The well's sample with the depths and type of a workspace sample. */
    private Sample wellSample(Sample s) {
        // Matches by top depth, base depth and sample type; a null workspace sample stays null.
        return s == null ? null : well.getSample(s.getTopDepth(), s.getBaseDepth(), s.getType());
    }

    /** Marks a zone as changed, for the next notification. */
    public void setChanged(IGDIntervalZone zone) {
        // The zone goes along as the argument of the next notifyObservers().
        this.changedZone = zone;
        setChanged();
    }

    /** Boundary type at a sample: of the zone of the type whose top or base is there; conformable otherwise. */
    public int getBoundaryAtSample(int igdType, Sample sample) {
        // The first zone in list order with its top or base at the sample decides. If there is
        // none, a fault at the sample gives its type, and otherwise the conformable type is
        // answered.
        for (IGDIntervalZone z : zoneList(igdType)) {
            if (z.getTopSample() == sample) {
                return z.getTopBndInt();
            }
            if (z.getBaseSample() == sample) {
                return z.getBaseBndInt();
            }
        }
        for (Fault f : faults) {
            if (f.getSample() == sample) {
                return f.getBnd().getBndInt();
            }
        }
        return Boundary.CONF.getBndInt();
    }

    /**
     * Settings for a new zone at a depth: the nearest sample at or above it as top and base, the
     * level the chart column shows first.
     */
    public IGDIntervalZone.Builder getNewIntervalSettings(Well w, int igdType, int schID, Discipline disc, int column, double depth)
            throws SQLException, SBException {
        // Takes the deepest sample at or above the depth: with samples at 100, 150 and 200 m and a
        // depth of 170, 150 is chosen.
        Sample best = null;
        for (Sample s : w.getSamples()) {
            if (s.getDepth() <= depth && (best == null || s.getDepth() > best.getDepth())) {
                best = s;
            }
        }
        // When every sample is deeper than the depth, the shallowest one is taken. With no samples
        // at all, best stays null.
        if (best == null) {
            for (Sample s : w.getSamples()) {
                if (best == null || s.getDepth() < best.getDepth()) {
                    best = s;
                }
            }
        }
        IGDColMap map = getColMap(w.getWellID(), igdType);
        // A column number outside 1 to the map's size falls back to the type's default level.
        int hier = column >= 1 && column <= map.getSize() ? map.getMinhier(column) : IGDIntervalZone.getDefaultHier(igdType);
        return new IGDIntervalZone.Builder(db, igdType, best, best, hier, schID);
    }

    /**
     * Moves the zone boundaries of a type and scheme at a sample to another sample (dragging a
     * boundary on a chart). Undoable.
     */
    public UndoableEdit updateIntervalBoundary(Sample origin, Sample newSample, int wellID, int igdType, int schID)
            throws SQLException, SBException {
        checkWrite(wellID);
        List<IGDIntervalZone> changed = new ArrayList<>();
        List<IGDIntervalZone.Builder> before = new ArrayList<>();
        List<IGDIntervalZone.Builder> after = new ArrayList<>();
        for (IGDIntervalZone z : getIGDList(igdType, schID)) {
            // A zone with both boundaries at origin has both moved. Zones with no boundary at
            // origin stay out of the edit.
            Sample top = z.getTopSample() == origin ? newSample : z.getTopSample();
            Sample base = z.getBaseSample() == origin ? newSample : z.getBaseSample();
            if (top != z.getTopSample() || base != z.getBaseSample()) {
                // All zones are checked before any change is applied, so one blocked zone stops
                // the whole move and nothing is written.
                if (top.getDepth() > base.getDepth()) {
                    throw new SBException("Boundary can't move past the other boundary of interval " + z);
                }
                changed.add(z);
                // before and after run parallel to changed: index i of each belongs to the same
                // zone, which applyZones relies on.
                before.add(IGDIntervalZone.Builder.copyOf(z));
                after.add(IGDIntervalZone.Builder.copyOf(z, top, base));
            }
        }
        applyZones(changed, after);
        // The edit's notifier is the first changed zone, or null when no zone had a boundary at
        // origin. Undo and redo replay applyZones and write the rows again.
        return new InterpEdit<>(db, this, changed.isEmpty() ? null : changed.get(0), "Move boundary",
                () -> applyZones(changed, before), () -> applyZones(changed, after));
    }

    /**
     * Re-sorts every zone list, not only the lists of the changed types, and then marks the
     * change.
     */
    private void applyZones(List<IGDIntervalZone> list, List<IGDIntervalZone.Builder> builders) throws SQLException {
        for (int i = 0; i < list.size(); i++) {
            list.get(i).set(builders.get(i));
            update(list.get(i));
        }
        for (List<IGDIntervalZone> l : zones.values()) {
            l.sort(ZONE_ORDER);
        }
        setChanged();
    }

    /**
     * A zone made from a builder, unless it overlaps a zone of the same scheme and level in a
     * list (other than the one it replaces).
     */
    public static IGDIntervalZone checkOverlap(List<IGDIntervalZone> list, IGDIntervalZone.Builder add, IGDIntervalZone replaced,
            boolean quiet) throws InvalidFieldException {
        IGDIntervalZone z = new IGDIntervalZone(add);
        for (IGDIntervalZone other : list) {
            // replaced is compared by identity, so the zone being edited does not clash with its
            // own old state.
            if (other != replaced && overlaps(other, z)) {
                throw new InvalidFieldException("Interval " + z + " overlaps " + other);
            }
        }
        return z;
    }

    private static boolean overlaps(IGDIntervalZone a, IGDIntervalZone b) {
        // Intervals that only touch at one depth do not overlap: a at 100–200 m and b at 200–300 m
        // give 200 < 200, which is false. Type, scheme and level must all match as well.
        return a.getIGDType() == b.getIGDType() && a.getSchID() == b.getSchID() && a.getHier() == b.getHier()
                && b.getTopDepth() < a.getBaseDepth() && b.getBaseDepth() > a.getTopDepth();
    }

    /** Checks that a zone would not overlap a stored zone of the same type, scheme and level (other than replaced). */
    public void checkOverlap(IGDIntervalZone.Builder add, IGDIntervalZone replaced, boolean quiet)
            throws InvalidFieldException, SQLException, SBException {
        IGDIntervalZone z = new IGDIntervalZone(add);
        // Only the kept zones of the builder's type are compared.
        for (IGDIntervalZone other : zoneList(add.igdType)) {
            if (other != replaced && overlaps(other, z)) {
                throw new InvalidFieldException("Interval " + z + " overlaps " + other);
            }
        }
    }

    // ---- palaeoenvironments ----

    public List<IGDIntervalEnv> getEnvs() {
        // The live list, in top-depth order.
        return envs;
    }

    /** Schemes used by the palaeoenvironment intervals. */
    public List<EnvScheme> getEnvSchemes() {
        Set<EnvScheme> set = new LinkedHashSet<>();
        for (IGDIntervalEnv e : envs) {
            if (e.getScheme() != null) {
                set.add(e.getScheme());
            }
        }
        return new ArrayList<>(set);
    }

    public IGDIntervalEnv addEnvInterval(IGDIntervalEnv.Builder b, int wellID) throws SQLException, SBException, InvalidFieldException {
        // Follows addZone's order: checks, then insert, audit, list, sort and mark.
        checkWrite(wellID);
        checkEnv(b);
        IGDIntervalEnv e = new IGDIntervalEnv(b);
        insert(e);
        audit("ENV", "INSERT", List.of(e), wellID);
        envs.add(e);
        envs.sort(Comparator.comparingDouble(IGDInterval::getTopDepth));
        setChanged();
        return e;
    }

    public void updateEnvInterval(IGDIntervalEnv env, IGDIntervalEnv.Builder b, int wellID) throws SQLException, SBException, InvalidFieldException {
        checkWrite(wellID);
        checkEnv(b);
        env.set(b);
        update(env);
        envs.sort(Comparator.comparingDouble(IGDInterval::getTopDepth));
        setChanged();
    }

    /** An interval needs a top sample not below its base and an upper proximal class. */
    private static void checkEnv(IGDIntervalEnv.Builder b) throws InvalidFieldException {
        // Unlike a zone, an environment interval may have no base sample. When there is one, equal
        // top and base depths pass. up must be a positive class id.
        if (b.topSample == null) {
            throw new InvalidFieldException("An interval needs a top sample.");
        }
        if (b.baseSample != null && b.baseSample.getDepth() < b.topSample.getDepth()) {
            throw new InvalidFieldException("Top sample is below base sample.");
        }
        if (b.up <= 0) {
            throw new InvalidFieldException("Select an upper proximal environment.");
        }
    }

    public void deleteEnvs(List<IGDIntervalEnv> toDelete, int wellID) throws SQLException, SBException, util.SBPermissionException {
        // A refusal arrives as SBPermissionException; moveEnv wraps it into SBException.
        checkPermission(wellID);
        audit("ENV", "DELETE", toDelete, wellID);
        for (IGDIntervalEnv e : toDelete) {
            delete(e);
            envs.remove(e);
        }
        setChanged();
    }

    /** Stores workspace palaeoenvironment intervals in this interpretation. */
    public void storeEnvs(List<IGDIntervalEnv> wsEnvs, int wellID) throws SQLException, SBException {
        for (IGDIntervalEnv ws : wsEnvs) {
            EnvScheme s = ws.getScheme();
            // The scheme id is translated to the linked database scheme when there is one;
            // otherwise the workspace id is kept.
            int schID = s != null && s.getLink() != null ? s.getLink().getID() : ws.getSchID();
            IGDIntervalEnv.Builder b = new IGDIntervalEnv.Builder(db, wellSample(ws.getTopSample()), wellSample(ws.getBaseSample()), schID)
                    .up(ws.getUp()).ud(ws.getUd()).lp(ws.getLp()).ld(ws.getLd()).qual(ws.getQual());
            try {
                // Each interval goes through addEnvInterval and is checked, audited and sorted in.
                // An invalid interval stops the loop, with the earlier ones already stored.
                addEnvInterval(b, wellID);
            } catch (InvalidFieldException e) {
                throw new SBException(e.getMessage(), e);
            }
        }
    }

    /** Moves palaeoenvironment boundaries at a sample to another sample. Undoable. */
    public UndoableEdit updateEnvBoundary(Sample origin, Sample newSample, int wellID) throws SQLException, SBException {
        checkWrite(wellID);
        List<IGDIntervalEnv> changed = new ArrayList<>();
        List<IGDIntervalEnv.Builder> before = new ArrayList<>();
        List<IGDIntervalEnv.Builder> after = new ArrayList<>();
        for (IGDIntervalEnv e : envs) {
            Sample top = e.getTopSample() == origin ? newSample : e.getTopSample();
            Sample base = e.getBaseSample() == origin ? newSample : e.getBaseSample();
            if (top != e.getTopSample() || base != e.getBaseSample()) {
                // Order is checked only when both ends exist, since a null base is allowed.
                if (base != null && top.getDepth() > base.getDepth()) {
                    throw new SBException("Boundary can't move past the other boundary of interval " + e);
                }
                changed.add(e);
                // toBuilder captures the state before the move, for undo.
                before.add(e.toBuilder());
                // The after builder is made fresh from the interval's values, with the moved
                // samples.
                IGDIntervalEnv.Builder b = new IGDIntervalEnv.Builder(db, top, base, e.getSchID()).up(e.getUp()).ud(e.getUd())
                        .lp(e.getLp()).ld(e.getLd()).qual(e.getQual());
                after.add(b);
            }
        }
        applyEnvs(changed, after);
        return new InterpEdit<>(db, this, changed.isEmpty() ? null : changed.get(0), "Move boundary",
                () -> applyEnvs(changed, before), () -> applyEnvs(changed, after));
    }

    private void applyEnvs(List<IGDIntervalEnv> list, List<IGDIntervalEnv.Builder> builders) throws SQLException {
        for (int i = 0; i < list.size(); i++) {
            list.get(i).set(builders.get(i));
            update(list.get(i));
        }
        envs.sort(Comparator.comparingDouble(IGDInterval::getTopDepth));
        setChanged();
    }

    // ---- comments ----

    private void sortComments() {
        // Comments without a top sample sort as depth 0, so they come first among positive depths.
        comments.sort(Comparator.comparingDouble(c -> c.getTopSample() == null ? 0 : c.getTopSample().getDepth()));
    }

    public List<Biocom> getComments() {
        return comments;
    }

    /** Comments of a discipline. */
    public List<Biocom> getComments(char discID) {
        // A filtered copy in the same depth order.
        List<Biocom> list = new ArrayList<>();
        for (Biocom c : comments) {
            if (c.getDiscID() == discID) {
                list.add(c);
            }
        }
        return list;
    }

    /** A comment needs a top sample, a text and not a base above its top. */
    private static void checkBiocom(Biocom.Builder b) throws InvalidFieldException {
        // The base is optional, and when given it may have the same depth as the top.
        if (b.topSample == null) {
            throw new InvalidFieldException("A comment needs a sample.");
        }
        if (b.text == null || b.text.trim().isEmpty()) {
            throw new InvalidFieldException("Enter a comment.");
        }
        if (b.baseSample != null && b.baseSample.getDepth() < b.topSample.getDepth()) {
            throw new InvalidFieldException("Base sample is above top sample.");
        }
    }

    public BiocomEdit addBiocom(Biocom.Builder b, int wellID) throws SQLException, SBException, InvalidFieldException {
        // The returned edit's undo deletes the row, and its redo inserts it again through
        // readdBiocom.
        checkWrite(wellID);
        checkBiocom(b);
        Biocom c = new Biocom(b);
        insert(c);
        audit("BIOCOM", "INSERT", List.of(c), wellID);
        comments.add(c);
        sortComments();
        setChanged();
        return new BiocomEdit(this, c, "Add comment", () -> removeBiocom(c), () -> readdBiocom(c));
    }

    public BiocomEdit updateBiocom(Biocom biocom, Biocom.Builder b, int wellID) throws SQLException, SBException {
        checkWrite(wellID);
        try {
            checkBiocom(b);
        } catch (InvalidFieldException e) {
            throw new SBException(e.getMessage(), e);
        }
        // The before state is taken ahead of setBiocom, which changes the object, so undo can
        // restore it.
        Biocom.Builder before = biocom.toBuilder();
        setBiocom(biocom, b);
        return new BiocomEdit(this, biocom, "Edit comment", () -> setBiocom(biocom, before), () -> setBiocom(biocom, b));
    }

    /**
     * Edit, undo and redo all pass through here, so each writes the row, re-sorts and marks the
     * change.
     */
    private void setBiocom(Biocom biocom, Biocom.Builder b) throws SQLException {
        biocom.set(b);
        update(biocom);
        sortComments();
        setChanged();
    }

    public BiocomEdit deleteBiocom(Biocom biocom, int wellID) throws SQLException, SBException {
        checkWrite(wellID);
        // Audited once here; the edit's undo and redo add no audit entries.
        audit("BIOCOM", "DELETE", List.of(biocom), wellID);
        removeBiocom(biocom);
        return new BiocomEdit(this, biocom, "Delete comment", () -> readdBiocom(biocom), () -> removeBiocom(biocom));
    }

    private void removeBiocom(Biocom c) throws SQLException {
        delete(c);
        comments.remove(c);
        setChanged();
    }

    private void readdBiocom(Biocom c) throws SQLException {
        // insert gives the comment a new row id and fresh modified stamps, and also fresh creator
        // stamps when the row keeps a creator.
        insert(c);
        comments.add(c);
        sortComments();
        setChanged();
    }

    public void deleteBiocoms(List<Biocom> toDelete, int wellID) throws SQLException, SBException {
        checkWrite(wellID);
        audit("BIOCOM", "DELETE", toDelete, wellID);
        // Each comment is removed through removeBiocom, and no undo edit is made.
        for (Biocom c : toDelete) {
            removeBiocom(c);
        }
    }

    /** Stores a workspace interpretation's comments of a discipline in this interpretation. */
    public void storeComments(WellInterp ws, int wellID, char discID) throws SQLException, SBException, InvalidFieldException {
        for (Biocom c : ws.getComments(discID)) {
            // Analysts are mapped from the workspace database's users to this database's users,
            // and samples to this well's samples by depth and type.
            Biocom.Builder b = new Biocom.Builder(db, c.getDiscipline(), Audit.mapUser(db, ws.db, c.getAnalyst()), wellSample(c.getTopSample()), c.getText())
                    .source(c.getSource()).baseSample(wellSample(c.getBaseSample()));
            addBiocom(b, wellID);
        }
    }

    // ---- sequence picks ----

    private void sortPicks() {
        // Picks without a sample sort as depth 0.
        picks.sort(Comparator.comparingDouble(p -> p.getSample() == null ? 0 : p.getSample().getDepth()));
    }

    public List<SQPick> getSQPicks() {
        return picks;
    }

    /** Picks of surfaces of a sequence scheme. */
    public List<SQPick> getSQPicks(int schID) {
        List<SQPick> list = new ArrayList<>();
        for (SQPick p : picks) {
            if (p.getSurface() != null && p.getSurface().getSchID() == schID) {
                list.add(p);
            }
        }
        return list;
    }

    /** A live view of the picks (igdType 21) or zones of a type. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <T> InterpListViewer<T> getInterpListViewer(int igdType) {
        // 21 gives a viewer on the picks, 25 one on the faults, and any other number one on the
        // zone list of that type; all three wrap the live lists.
        if (igdType == 21) {
            return new InterpListViewer(picks);
        }
        if (igdType == 25) {
            return new InterpListViewer(faults);
        }
        return new InterpListViewer(zoneList(igdType));
    }

    /** A view of the picks (igdType 21) or zones of a type in one scheme. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <T> InterpListViewer<T> getInterpListViewer(int igdType, int schID) {
        // Picks come as a filtered copy. For zones, a schID of 0 gives the live list and any other
        // value a copy.
        if (igdType == 21) {
            return new InterpListViewer(getSQPicks(schID));
        }
        return new InterpListViewer(getIGDList(igdType, schID));
    }

    public SQPick addSQPick(Well w, SQPick.Builder b) throws SQLException, SBException, InvalidFieldException, util.SBPermissionException {
        // A refusal comes as SBPermissionException. A missing surface or sample is rejected before
        // anything is written.
        checkPermission(w.getWellID());
        if (b.getSurface() == null || b.getSample() == null) {
            throw new InvalidFieldException("A pick needs a surface and a sample.");
        }
        SQPick p = new SQPick(b);
        insert(p);
        audit("SQPICK", "INSERT", List.of(p), w.getWellID());
        picks.add(p);
        sortPicks();
        setChanged();
        return p;
    }

    /** Adds a pick of a surface at a sample. */
    public SQPick addSQPick(Well w, Sample sample, Surface surface, String informalName, boolean questionable, int bnd)
            throws SQLException, SBException, InvalidFieldException, util.SBPermissionException {
        // Builds the pick from its parts and passes it through the checked add above.
        return addSQPick(w, new SQPick.Builder(db, surface, sample, bnd).informalName(informalName).questionable(questionable));
    }

    /** Changes a pick. Undoable. */
    public InterpEdit<SQPick> updateSQPick(SQPick pick, Well w, SQPick.Builder b) throws SQLException, SBException {
        checkWrite(w.getWellID());
        // before is captured ahead of setPick, so undo restores the old values.
        SQPick.Builder before = pick.toBuilder();
        setPick(pick, b);
        return new InterpEdit<>(db, this, pick, "Edit pick", () -> setPick(pick, before), () -> setPick(pick, b));
    }

    /** Moves the pick at a sample to another sample. Undoable. */
    public InterpEdit<SQPick> updateSQPick(Well w, Sample origin, Sample newSample)
            throws SQLException, SBException, InvalidFieldException, util.SBPermissionException {
        checkPermission(w.getWellID());
        // Only the first pick at origin, in depth order, is moved. If there is none,
        // InvalidFieldException is thrown.
        for (SQPick p : picks) {
            if (p.getSample() == origin) {
                SQPick.Builder b = p.toBuilder();
                // The builder's sample is replaced directly, and updateSQPick then runs its own
                // write check.
                b.sample = newSample;
                return updateSQPick(p, w, b);
            }
        }
        throw new InvalidFieldException("No sequence pick at sample " + origin + ".");
    }

    private void setPick(SQPick pick, SQPick.Builder b) throws SQLException {
        pick.set(b);
        update(pick);
        sortPicks();
        setChanged();
    }

    /** Deletes picks. */
    public void delete(List<SQPick> toDelete, int wellID) throws SQLException, SBException, util.SBPermissionException {
        // Overloads the private delete(InterpRow): this form takes a list and checks permission
        // first.
        checkPermission(wellID);
        audit("SQPICK", "DELETE", toDelete, wellID);
        for (SQPick p : toDelete) {
            delete(p);
            picks.remove(p);
        }
        setChanged();
    }

    // ---- events ----

    private void sortEvents() {
        events.sort(Comparator.comparingDouble(e -> e.getSample() == null ? 0 : e.getSample().getDepth()));
    }

    public List<WellEvent> getEvents() {
        return events;
    }

    /** Events in depth order, then by name. */
    public List<WellEvent> getEventsByDepth() {
        List<WellEvent> list = new ArrayList<>(events);
        // Events at one depth are ordered by their text, so two events at 1500 m sort
        // alphabetically by toString.
        list.sort(Comparator.comparingDouble((WellEvent e) -> e.getSample() == null ? 0 : e.getSample().getDepth())
                .thenComparing(WellEvent::toString));
        return list;
    }

    public WellEvent addEvent(WellEvent.Builder b, int wellID) throws SQLException, SBException {
        checkWrite(wellID);
        // Checked after the write check, so a refused well fails first.
        if (b.event == null || b.sample == null) {
            throw new SBException("An event needs a dictionary event and a sample.");
        }
        WellEvent e = new WellEvent(db, b);
        insert(e);
        audit("WELLEVENT", "INSERT", List.of(e), wellID);
        events.add(e);
        sortEvents();
        setChanged();
        return e;
    }

    public WellEvent updateEvent(WellEvent event, WellEvent.Builder b, int wellID) throws SQLException, SBException {
        checkWrite(wellID);
        // An update is neither validated nor audited. The list is re-sorted because the sample may
        // have changed.
        event.set(b);
        update(event);
        sortEvents();
        setChanged();
        return event;
    }

    public void deleteEvents(List<WellEvent> toDelete, int wellID) throws SQLException, SBException {
        checkWrite(wellID);
        audit("WELLEVENT", "DELETE", toDelete, wellID);
        for (WellEvent e : toDelete) {
            delete(e);
            events.remove(e);
        }
        setChanged();
    }

    /**
     * Stores a workspace interpretation's events in this interpretation (events linked to the
     * dictionary); an event stored already is left.
     */
    public void storeEvents(WellInterp ws, int wellID, SBdb wsDB) throws SQLException, SBException {
        for (WellEvent e : ws.getEvents()) {
            // compareTo against the events already here decides whether a workspace event counts
            // as stored.
            if (events.stream().anyMatch(d -> d.compareTo(e) == 0)) {
                continue;
            }
            // The dictionary event is swapped for its linked database event when one exists.
            SBEvent ev = e.getEvent().getLink() != null ? e.getEvent().getLink() : e.getEvent();
            WellEvent.Builder b = e.toBuilder().event(ev).sample(wellSample(e.getSample()));
            addEvent(b, wellID);
        }
    }

    /** The existing picks of an event, as a message; null when it is not picked. */
    public String checkEventPicked(SBEvent event) {
        StringBuilder sb = new StringBuilder();
        for (WellEvent e : events) {
            if (e.getEvent() == event) {
                // The heading is added only before the first match; each match adds a line with
                // the event and its sample.
                sb.append(sb.length() == 0 ? "Event is already picked:" : "").append("\n").append(e).append(" at ").append(e.getSample());
            }
        }
        return sb.length() == 0 ? null : sb.toString();
    }

    // ---- interval comments, faults ----

    public List<Intcom> getIntcoms() {
        return intcoms;
    }

    public List<Fault> getFaults() {
        return faults;
    }

    // ---- scheme notes, column maps ----

    /** Notes on the schemes used in the well. */
    public List<IGDHdr> getHeaders(int wellID) {
        // Answers the live list of notes loaded for this interpretation.
        return hdrs;
    }

    public IGDHdr addIGDHdr(int wellID, int schID, String comments, String source, String authorised) throws SQLException, SBException {
        checkWrite(wellID);
        if (db.isConnected()) {
            // Notes have no row id and no audit columns. The row is written only when connected,
            // but the note is added in memory either way.
            InterpSql.insert(db, "IGD_HDR", InterpSql.cols("well_id", "interp_id", "sch_id", "comments", "source", "authorised"),
                    wellID, header.getInterpID(), schID, comments, source, authorised);
        }
        IGDHdr h = new IGDHdr(schID, comments, source, authorised);
        hdrs.add(h);
        setChanged();
        return h;
    }

    public void updateIGDHdr(int wellID, IGDHdr h, String comments, String source, String authorised) throws SQLException, SBException {
        checkWrite(wellID);
        h.set(comments, source, authorised);
        if (db.isConnected()) {
            // The row is addressed by well, interpretation and scheme, since notes carry no key.
            InterpSql.update(db, "IGD_HDR", InterpSql.cols("comments", "source", "authorised"), new Object[]{comments, source, authorised},
                    InterpSql.cols("well_id", "interp_id", "sch_id"), wellID, header.getInterpID(), h.getSchID());
        }
        setChanged();
    }

    public void removeIGDHdr(int schID) throws SQLException {
        // No write check is made here. Every note of the scheme is removed from memory.
        if (db.isConnected()) {
            InterpSql.delete(db, "IGD_HDR", InterpSql.cols("well_id", "interp_id", "sch_id"), well.getWellID(), header.getInterpID(), schID);
        }
        hdrs.removeIf(h -> h.getSchID() == schID);
        setChanged();
    }

    /** The column map of an interval type: as stored for the well, else one column per level. */
    public IGDColMap getColMap(int wellID, int igdType) {
        // The first request for a type reads and caches the map; later requests use the cache
        // until load or setColMap replaces it.
        IGDColMap map = colMaps.get(igdType);
        if (map == null) {
            map = readColMap(wellID, igdType);
            colMaps.put(igdType, map);
        }
        return map;
    }

    /**
     * When disconnected, or when no columns are stored, the default IGDColMap of the type is
     * answered. A SQL failure becomes an unchecked IllegalStateException, since getColMap declares
     * no checked exceptions.
     */
    private IGDColMap readColMap(int wellID, int igdType) {
        if (db.isConnected()) {
            IGDColMap map = new IGDColMap();
            String sql = "SELECT title, min_hier, max_hier FROM " + db.DBTableName("IGD_COLMAP")
                    + " WHERE well_id=? AND interp_id=? AND igd_type=? ORDER BY col_no";
            try (PreparedStatement ps = db.getDatabase().prepareStatement(sql)) {
                InterpSql.bind(ps, wellID, header.getInterpID(), igdType);
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        map.add(rs.getString(1), rs.getInt(2), rs.getInt(3));
                    }
                }
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
            if (map.getSize() > 0) {
                return map;
            }
        }
        return new IGDColMap(igdType);
    }

    public void setColMap(int wellID, int igdType, IGDColMap map) throws SQLException, SBException, util.SBPermissionException {
        if (db.isConnected() && !well.canWrite(db, null)) {
            throw new util.SBPermissionException(well.getDeniedReason(db, "well", false));
        }
        // The map is rebuilt through IGDColMap's copy constructor, and that object is the one
        // written and cached.
        IGDColMap copy = new IGDColMap(map);
        if (db.isConnected()) {
            // Delete then insert rewrites every column of the type, numbering the columns from 1
            // in map order.
            InterpSql.delete(db, "IGD_COLMAP", InterpSql.cols("well_id", "interp_id", "igd_type"), wellID, header.getInterpID(), igdType);
            for (int i = 1; i <= copy.getSize(); i++) {
                InterpSql.insert(db, "IGD_COLMAP", InterpSql.cols("well_id", "interp_id", "igd_type", "col_no", "title", "min_hier", "max_hier"),
                        wellID, header.getInterpID(), igdType, i, copy.getColTitle(i), copy.getMinhier(i), copy.getMaxhier(i));
            }
        }
        colMaps.put(igdType, copy);
        setChanged();
    }

    // ---- line of correlation ----

    public LOC getLOC() {
        return loc;
    }

    /** Reads the line of correlation. */
    public void loadLOC(int wellID) throws SQLException {
        // Reset first, so a well with no LOC rows ends with null rather than an empty line.
        loc = null;
        if (!db.isConnected()) {
            return;
        }
        String sql = "SELECT std_id, depth, csu, bnd FROM " + db.DBTableName("LOC") + " WHERE well_id=? AND interp_id=? ORDER BY node_no";
        try (PreparedStatement ps = db.getDatabase().prepareStatement(sql)) {
            ps.setInt(1, wellID);
            ps.setInt(2, header.getInterpID());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    if (loc == null) {
                        // The standard id comes from the first row; the line holds one standard id
                        // for all its nodes.
                        loc = new LOC(rs.getInt(1));
                    }
                    loc.add(new LOCNode(rs.getDouble(2), rs.getDouble(3), rs.getInt(4)));
                }
            }
        }
    }

    private void storeLOC() throws SQLException {
        if (!db.isConnected()) {
            return;
        }
        // Rewrites the whole line: the old rows are deleted, then each node is inserted with
        // node_no counting from 0 in the line's order. With no line only the delete runs, and
        // nothing is committed here.
        InterpSql.delete(db, "LOC", InterpSql.cols("well_id", "interp_id"), well.getWellID(), header.getInterpID());
        if (loc == null) {
            return;
        }
        int i = 0;
        for (LOCNode n : loc.getNodes()) {
            InterpSql.insert(db, "LOC", InterpSql.cols("well_id", "interp_id", "std_id", "node_no", "depth", "csu", "bnd"),
                    well.getWellID(), header.getInterpID(), loc.getStdID(), i++, n.getDepth(), n.getAge(), n.getBnd());
        }
    }

    /** Makes a two-node line from (topDepth, minAge) to (baseDepth, maxAge). */
    public void addLOC(Well w, CompositeStandard std, double maxAge, double baseDepth, double minAge, double topDepth)
            throws SQLException, SBException {
        checkWrite(w.getWellID());
        // A missing standard is stored as id 0, and both nodes are conformable.
        loc = new LOC(std == null ? 0 : std.getStdID());
        loc.add(new LOCNode(topDepth, minAge, Boundary.CONF.getBndInt()));
        loc.add(new LOCNode(baseDepth, maxAge, Boundary.CONF.getBndInt()));
        storeLOC();
        setChanged();
    }

    public void deleteLOC(int wellID) throws SQLException, SBException {
        checkWrite(wellID);
        // storeLOC with a null line deletes the rows and inserts none.
        loc = null;
        storeLOC();
        setChanged();
    }

    /**
     * Makes the line from the well's data: with a composite standard, a node at each well event
     * that the standard holds (its age on the standard); otherwise from the chronostratigraphic
     * zones of a scheme (top at the upper unit's upper age, base at the lower unit's lower age).
     */
    public void deriveLOC(IGDScheme scheme, Well w, CompositeStandard std) throws SQLException, SBException {
        checkWrite(w.getWellID());
        LOC l = new LOC(std == null ? 0 : std.getStdID());
        // With a standard, each well event whose event id and type match a standard event adds a
        // node at the event's sample depth, and zones are ignored. For example, a top event at
        // 1800 m whose standard CSU gives an age of 12.5 yields the node (1800, 12.5).
        if (std != null) {
            for (WellEvent e : events) {
                for (CompositeStandardEvent se : std.getEvents(true)) {
                    if (e.getEvent() != null && se.getEvID() == e.getEvent().getEvID() && se.getType() == e.getTypeObj()) {
                        l.add(new LOCNode(e.getSample().getDepth(), std.getAge(se.getCSU()), Boundary.CONF.getBndInt()));
                    }
                }
            }
        } else if (scheme != null) {
            // Without a standard, each zone of the scheme adds up to two nodes: its top depth at
            // the upper unit's upper age, and its base depth at the lower unit's lower age. A zone
            // without a lower unit uses the upper unit for both.
            for (IGDIntervalZone z : getIGDList(scheme.getIGDType(), scheme.getID())) {
                IGDUnitBase upper = scheme.findUnitBase(z.getUppZone());
                IGDUnitBase lower = z.getLowZone() > 0 ? scheme.findUnitBase(z.getLowZone()) : upper;
                if (upper != null && upper.getUage() != null) {
                    l.add(new LOCNode(z.getTopDepth(), upper.getUage(), z.getTopBndInt()));
                }
                if (lower != null && lower.getLage() != null) {
                    l.add(new LOCNode(z.getBaseDepth(), lower.getLage(), z.getBaseBndInt()));
                }
            }
        }
        // With neither a standard nor a scheme, the line is replaced by one without nodes, which
        // is then stored.
        loc = l;
        storeLOC();
        setChanged();
    }

    /** Adds a node. Undoable. */
    public UndoableEdit addLOCNode(int bnd, double depth, double age, int wellID) throws SQLException, SBException {
        checkWrite(wellID);
        if (loc == null) {
            // A line with standard id 0 is made when none exists yet.
            loc = new LOC(0);
        }
        LOCNode node = new LOCNode(depth, age, bnd);
        // The line is captured so undo and redo act on this object even if loc is replaced later.
        final LOC l = loc;
        l.add(node);
        storeLOC();
        // Node edits commit at once, unlike the other changes. Their undo and redo steps write the
        // line but neither commit nor mark a change.
        db.commit();
        setChanged();
        return new InterpEdit<>(db, this, l, "Add node", () -> {
            l.remove(node);
            storeLOC();
        }, () -> {
            l.add(node);
            storeLOC();
        });
    }

    /** Moves a node to a new depth and age, with a boundary type. Undoable. */
    public UndoableEdit updateLOCNode(LOCNode node, double depth, double age, int bnd, int wellID)
            throws SQLException, SBException, InvalidFieldException {
        checkWrite(wellID);
        // A node that is not in the current line is refused before anything changes.
        if (loc == null || !loc.getNodes().contains(node)) {
            throw new InvalidFieldException("Node is not on the line of correlation.");
        }
        final LOC l = loc;
        // A copy of the node before the change, kept for undo.
        final LOCNode before = new LOCNode(node);
        setNode(l, node, depth, age, bnd);
        db.commit();
        return new InterpEdit<>(db, this, l, "Move node",
                () -> setNode(l, node, before.getDepth(), before.getAge(), before.getBnd()),
                () -> setNode(l, node, depth, age, bnd));
    }

    /** Sets a node's boundary type. Undoable; null when there is no node. */
    public UndoableEdit updateLOCNodeBnd(LOCNode node, Boundary bnd, int wellID) throws SQLException, SBException, InvalidFieldException {
        // No node means no edit and no write check.
        if (node == null) {
            return null;
        }
        return updateLOCNode(node, node.getDepth(), node.getAge(), bnd.getBndInt(), wellID);
    }

    private void setNode(LOC l, LOCNode node, double depth, double age, int bnd) throws SQLException {
        node.setDepth(depth);
        node.setAge(age);
        node.setBnd(bnd);
        // reorder puts the node back into line order after its depth or age changes, before the
        // line is stored.
        l.reorder(node);
        storeLOC();
        setChanged();
    }

    public UndoableEdit deleteLOCNode(LOCNode node, int wellID) throws SQLException, SBException {
        checkWrite(wellID);
        // Expects a line to exist. The node is removed, and the line is rewritten and committed.
        final LOC l = loc;
        l.remove(node);
        storeLOC();
        db.commit();
        setChanged();
        return new InterpEdit<>(db, this, l, "Delete node", () -> {
            l.add(node);
            storeLOC();
        }, () -> {
            l.remove(node);
            storeLOC();
        });
    }

    // ---- observers ----

    @Override
    public void notifyObservers() {
        // setChanged is forced, so observers hear every call even without an earlier mark. The
        // marked zone is sent and then cleared.
        setChanged();
        super.notifyObservers(changedZone);
        changedZone = null;
    }

    @Override
    public void notifyObservers(Object arg) {
        // Forced as well, so the given argument always reaches the observers.
        setChanged();
        super.notifyObservers(arg);
    }

    @Override
    public String toString() {
        return header.toString();
    }

    // ---- moving data to another version ----

    /** Moves a zone to another version of the well. */
    public void moveZone(Well w, IGDIntervalZone zone, WellInterp target) throws SQLException, SBException, InvalidFieldException {
        // The zone is added to the target before it is deleted here, so a failed add leaves it
        // where it was. The copy gets a new id and new stamps in the target.
        target.addZone(IGDIntervalZone.Builder.copyOf(zone), w);
        deleteZones(w, java.util.Collections.singletonList(zone));
    }

    public void moveEnv(Well w, IGDIntervalEnv env, WellInterp target) throws SQLException, SBException, InvalidFieldException {
        // deleteEnvs uses checkPermission, so its refusal is wrapped as SBException to fit this
        // method's throws clause.
        target.addEnvInterval(env.toBuilder(), w.getWellID());
        try {
            deleteEnvs(java.util.Collections.singletonList(env), w.getWellID());
        } catch (util.SBPermissionException e) {
            throw new SBException(e.getMessage(), e);
        }
    }

    public void moveBiocom(Well w, Biocom c, WellInterp target) throws SQLException, SBException, InvalidFieldException {
        target.addBiocom(c.toBuilder(), w.getWellID());
        deleteBiocoms(java.util.Collections.singletonList(c), w.getWellID());
    }

    /** Copies (with move, moves) a well event to another version. */
    public void copyEvent(Well w, WellEvent e, WellInterp target, boolean move) throws SQLException, SBException {
        target.addEvent(e.toBuilder(), w.getWellID());
        // With move false, the event stays in both versions.
        if (move) {
            deleteEvents(java.util.Collections.singletonList(e), w.getWellID());
        }
    }

    /** Moves a sequence pick to another version. */
    public void copy(SQPick p, Well w, WellInterp target) throws SQLException, SBException, InvalidFieldException {
        // Always moves: the pick is added to the target and then deleted here.
        try {
            target.addSQPick(w, p.toBuilder());
            delete(java.util.Collections.singletonList(p), w.getWellID());
        } catch (util.SBPermissionException e) {
            throw new SBException(e.getMessage(), e);
        }
    }

    /** Copies (with move, moves) an interval comment to another version. */
    public void copyIntcom(Well w, Intcom i, WellInterp target, boolean move) throws SQLException, SBException {
        // The write check is made once, on this side. The comment is inserted straight into the
        // target, without an audit entry or a check of its own there.
        checkWrite(w.getWellID());
        Intcom c = new Intcom(db, i.getIGDType(), i.getTopDepth(), i.getBaseDepth(), i.getComments());
        target.insert(c);
        target.intcoms.add(c);
        target.intcoms.sort(Comparator.comparingDouble(Intcom::getTopDepth));
        target.setChanged();
        if (move) {
            delete(i);
            intcoms.remove(i);
            setChanged();
        }
    }

    /** Copies (with move, moves) the line of correlation to another version. */
    public void copyLOC(int wellID, WellInterp target, boolean move) throws SQLException, SBException {
        checkWrite(wellID);
        if (loc == null) {
            return;
        }
        // Each node is rebuilt as a new object, so the two versions do not share nodes. With move,
        // the line is deleted here afterwards.
        LOC l = new LOC(loc.getStdID());
        for (LOCNode n : loc.getNodes()) {
            l.add(new LOCNode(n));
        }
        target.loc = l;
        // storeLOC on the target replaces its whole stored line.
        target.storeLOC();
        target.setChanged();
        if (move) {
            deleteLOC(wellID);
        }
    }

    /**
     * Whether changing a fault's boundary type changes how the zone boundaries at its sample
     * break the succession (a conformable type becomes a disconformable one or back) while zones
     * have a boundary there.
     */
    public boolean checkUpdateDisconfBndType(Fault fault, Boundary bnd) {
        // Only a switch between conformable and disconformable matters, so changing from one
        // disconformable type to another answers false.
        if (fault.getBnd().isDisconformable() == bnd.isDisconformable()) {
            return false;
        }
        for (List<IGDIntervalZone> l : zones.values()) {
            for (IGDIntervalZone z : l) {
                // Searches every zone type for a top or base at the fault's sample.
                if (z.getTopSample() == fault.getSample() || z.getBaseSample() == fault.getSample()) {
                    return true;
                }
            }
        }
        return false;
    }

    // ---- faults ----

    private void sortFaults() {
        faults.sort(Comparator.comparingDouble(x -> x.getSample() == null ? 0 : x.getSample().getDepth()));
    }

    /** Adds a fault or unconformity at a sample. */
    public Fault addFault(Well w, Sample sample, Boundary bnd, double faultThrow, String label)
            throws SQLException, util.SBPermissionException, InvalidFieldException {
        checkPermission(w.getWellID());
        if (sample == null) {
            throw new InvalidFieldException("Select the sample of the fault.");
        }
        if (bnd == null || !bnd.isDisconformable()) {
            throw new InvalidFieldException("Select a fault or unconformity boundary type.");
        }
        // One fault per sample, matched by identity.
        for (Fault f : faults) {
            if (f.getSample() == sample) {
                throw new InvalidFieldException("There is already a fault at " + sample + ".");
            }
        }
        Fault fault = new Fault(sample, bnd, faultThrow, label);
        int id = 0;
        // The fault's key stays 0 while disconnected.
        if (db.isConnected()) {
            id = InterpSql.insert(db, "FAULTS", InterpSql.cols("well_id", "interp_id", "smp_id", "bnd", "throw_dist", "label"),
                    w.getWellID(), header.getInterpID(), sampID(sample), bnd.getBndInt(), faultThrow, fault.getLabel());
        }
        faults.add(fault);
        faultIDs.put(fault, id);
        // Audited after the row and the list entry are in place.
        audit("FAULT", "INSERT", List.of(fault), w.getWellID());
        sortFaults();
        setChanged();
        return fault;
    }

    /**
     * Replaces a fault by one with new values. With updateIntervalBnds the zone boundaries at the
     * fault's sample take its boundary type.
     */
    public Fault updateFault(Well w, Fault original, Sample sample, Boundary bnd, double faultThrow, String label,
            boolean updateIntervalBnds) throws SQLException, util.SBPermissionException, InvalidFieldException {
        checkPermission(w.getWellID());
        if (sample == null) {
            throw new InvalidFieldException("Select the sample of the fault.");
        }
        if (bnd == null || !bnd.isDisconformable()) {
            throw new InvalidFieldException("Select a fault or unconformity boundary type.");
        }
        // A new Fault object replaces the old one, so callers must keep the returned object.
        Fault fault = new Fault(sample, bnd, faultThrow, label);
        // The old key is taken off the map and given to the new object. An original missing from
        // the map gives null: no row is updated and the new fault maps to 0.
        Integer id = faultIDs.remove(original);
        if (db.isConnected() && id != null) {
            InterpSql.update(db, "FAULTS", InterpSql.cols("smp_id", "bnd", "throw_dist", "label"),
                    new Object[]{sampID(sample), bnd.getBndInt(), faultThrow, fault.getLabel()}, InterpSql.cols("fault_id"), id);
        }
        faults.remove(original);
        faults.add(fault);
        faultIDs.put(fault, id == null ? 0 : id);
        sortFaults();
        // Zone boundaries at the fault's new sample take its type; zones at an old sample keep
        // theirs.
        if (updateIntervalBnds) {
            for (List<IGDIntervalZone> l : zones.values()) {
                for (IGDIntervalZone z : l) {
                    IGDIntervalZone.Builder b = IGDIntervalZone.Builder.copyOf(z);
                    boolean changed = false;
                    if (z.getTopSample() == sample) {
                        b.topBnd(bnd.getBndInt());
                        changed = true;
                    }
                    if (z.getBaseSample() == sample) {
                        b.baseBnd(bnd.getBndInt());
                        changed = true;
                    }
                    if (changed) {
                        z.set(b);
                        update(z);
                    }
                }
            }
        }
        // The change is not audited.
        setChanged();
        return fault;
    }

    // ---- generating events from occurrences ----

    /**
     * Makes well events from the occurrences of analysis suites (all when null): for each taxon, a top event at its
     * shallowest sample (with fdo) and a base event at its deepest sample (with ldo), taking only
     * samples of the given types (all when none) within the depth range (metres, when given), of
     * the given disciplines, and reworked, caved or questionable occurrences only when included.
     * With juniors, junior synonyms count as their preferred taxon in the synonym scheme. The
     * dictionary event of each taxon is used, made when the taxon has none; with a composite
     * standard only its events are picked. Events whose name is taken by another taxon's event
     * (or by one not for generating) are left out and listed in nonInserts. Answers the number of
     * events added.
     */
    public int generateEvents(Well w, List<AnalystHeader> suites, boolean fdo, boolean ldo, java.util.EnumSet<com.stratadata.model3.well.sample.SampleType> sampleTypes,
            Double depthFrom, Double depthTo, java.util.EnumSet<Discipline> discs, boolean withReworked, boolean withCaved,
            boolean withQuestionable, CompositeStandard std, boolean juniors, int synSchID, List<SBEvent.Builder> nonInserts,
            boolean comments) throws SQLException, SBException, util.SBPermissionException {
        checkPermission(w.getWellID());
        // LinkedHashMap keeps the taxa in first-seen order, which is the order events are added
        // in. Each value holds the shallowest and deepest qualifying samples.
        Map<Taxon, Sample[]> ranges = new java.util.LinkedHashMap<>();
        Map<Taxon, AnalystHeader> suiteOf = new HashMap<>();
        for (Sample s : w.getSamples()) {
            // A null or empty type set admits every sample. The depth bounds are inclusive, so a
            // sample exactly at depthFrom counts.
            if (sampleTypes != null && !sampleTypes.isEmpty() && !sampleTypes.contains(s.getType())) {
                continue;
            }
            if (depthFrom != null && s.getDepth() < depthFrom || depthTo != null && s.getDepth() > depthTo) {
                continue;
            }
            for (Smpdtl dtl : s.getSmpdtls()) {
                // A null suite list admits all suites, and a null or empty discipline set admits
                // all disciplines.
                if (suites != null && !suites.contains(dtl.getHeader()) || discs != null && !discs.isEmpty() && !discs.contains(dtl.getDiscipline())) {
                    continue;
                }
                for (TaxonOcc occ : dtl.getOccurUnsorted()) {
                    if (!withReworked && occ.getReworked() || !withCaved && occ.getCaved() || !withQuestionable && occ.getQuestionable()) {
                        continue;
                    }
                    Taxon t = occ.getTaxon();
                    if (t == null) {
                        continue;
                    }
                    if (juniors) {
                        // With juniors, an occurrence counts for its preferred taxon in synSchID,
                        // so junior and senior ranges merge.
                        t = t.getPreferred(synSchID);
                    }
                    Sample[] r = ranges.computeIfAbsent(t, k -> new Sample[2]);
                    // For example, occurrences at 1200, 1350 and 1100 m end with a range from 1100
                    // (top) to 1350 (base).
                    if (r[0] == null || s.getDepth() < r[0].getDepth()) {
                        r[0] = s;
                    }
                    if (r[1] == null || s.getDepth() > r[1].getDepth()) {
                        r[1] = s;
                    }
                    // The first suite seen for a taxon supplies the event's discipline and the
                    // analyst named in the comment.
                    suiteOf.putIfAbsent(t, dtl.getHeader());
                }
            }
        }
        int added = 0;
        for (Map.Entry<Taxon, Sample[]> e : ranges.entrySet()) {
            Taxon t = e.getKey();
            SBEvent event = null;
            // Only the first dictionary event of the taxon's species id is used.
            for (SBEvent ev : db.getSBEvents(t.getSpecID())) {
                event = ev;
                break;
            }
            if (event == null) {
                SBEvent.Builder b = new SBEvent.Builder().name(t.toString()).taxon(t).isGenerate(true).disc(t.getDisc());
                // No new event is made when its name is already taken; its builder goes to
                // nonInserts instead.
                int same = SBEvent.getSBEventSQL(db, t.toString());
                if (same > 0) {
                    nonInserts.add(b);
                    continue;
                }
                // With a standard, a taxon without a dictionary event is skipped without being
                // listed.
                if (std != null) {
                    continue;
                }
                event = db.addSBEvent(b);
            } else if (!event.isGenerate()) {
                nonInserts.add(SBEvent.Builder.copyOf(event));
                continue;
            }
            for (EventType type : new EventType[]{EventType.TOP, EventType.BASE}) {
                // A type is picked only when it is asked for (fdo for tops, ldo for bases) and the
                // dictionary event has that type.
                if (type == EventType.TOP && !fdo || type == EventType.BASE && !ldo || !event.hasEvType(type)) {
                    continue;
                }
                if (std != null && std.getEvent(event.getEvID(), type, true) == null) {
                    continue;
                }
                boolean picked = false;
                // An event already picked with this type in this version is not picked again.
                for (WellEvent we : events) {
                    if (we.getEvent() == event && we.getTypeObj() == type) {
                        picked = true;
                        break;
                    }
                }
                if (picked) {
                    continue;
                }
                Sample s = type == EventType.TOP ? e.getValue()[0] : e.getValue()[1];
                AnalystHeader suite = suiteOf.get(t);
                WellEvent.Builder wb = new WellEvent.Builder().event(event).type(type).sample(s).discID(suite.getDiscipline())
                        .comments(comments ? "Generated from " + suite.getAnalyst() : null);
                // Each event passes through addEvent, with its write check, insert and audit.
                addEvent(wb, w.getWellID());
                added++;
            }
        }
        return added;
    }

    /**
     * Sets the match status of this (workspace) version's picks against the database well's
     * version it is linked to: stored where the linked surface is picked at the same depth there,
     * in conflict where it is picked at another depth, otherwise not stored.
     */
    public void updateSQPickStatus(util.status.DTMonitor monitor, Well dbWell, char units) throws SQLException, SBException {
        WellInterp dbInterp = null;
        if (dbWell != null) {
            // The database version is found through the header's link, or through the header's own
            // id when it is unlinked.
            InterpHdr h = header.getLink() != null ? header.getLink() : header;
            dbInterp = dbWell.getInterp(h.getInterpID());
        }
        for (SQPick p : picks) {
            // Not stored is the default, and it stays so when there is no database well, no linked
            // surface or no matching pick.
            java.awt.Color status = util.status.SbugsStatus.NOTSTORED;
            Surface linked = p.getSurface() == null ? null : p.getSurface().getLink();
            if (dbInterp != null && linked != null) {
                for (SQPick d : dbInterp.getSQPicks()) {
                    if (d.getSurface() == linked) {
                        // Depths within 0.001 count as the same. A same-depth match stops the
                        // search as stored; a match at another depth sets conflict, but a later
                        // same-depth pick of that surface still wins.
                        boolean same = Math.abs(d.getSample().getDepth() - p.getSample().getDepth()) < 0.001;
                        status = same ? util.status.SbugsStatus.STORED : util.status.SbugsStatus.CONFLICT;
                        if (same) {
                            break;
                        }
                    }
                }
            }
            p.setStatus(status);
        }
    }
}
