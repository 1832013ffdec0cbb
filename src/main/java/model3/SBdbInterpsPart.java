/*
 * Keeps in-memory caches of interpretation versions, stratigraphic schemes, the event dictionary,
 * composite standards, palaeoenvironment schemes and age curves. Each cache field stays null until
 * its first accessor reads the matching table, or starts empty when not connected, and then serves
 * every later lookup. Add and delete methods first write or remove database rows when connected,
 * usually adding an audit-trail entry, and then change the cache so it matches the tables. Deletes
 * remove dependent rows before the parent row, and clearCaches resets all six caches to null
 * except in a workspace.
 */
package model3;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Layer of SBdb for interpretation versions, stratigraphic schemes, palaeoenvironment schemes,
 * the event dictionary, composite standards and age curves. Each kind is read once and kept.
 */
public abstract class SBdbInterpsPart extends SBdbTaxaPart {

    /**
     * Null until getInterps runs. After that it holds the default version first and the rest by
     * name. addInterp appends to the end without sorting again.
     */
    private List<InterpHdr> interps;
    /**
     * Keyed by scheme id, in the sch_name order of the loading query. Schemes added later go at
     * the end of the iteration order.
     */
    private Map<Integer, IGDScheme> igdSchemes;
    /**
     * False until set. getIGDSchemes(int), and so getBiozoneSchemes and getIGDSchemes(DataType),
     * read it to decide whether archived schemes are listed.
     */
    private boolean showArchivedSchemes;
    /**
     * Keyed by event id, in ev_name order from the loading query. getSBEvents(true) sets it back
     * to null to force a fresh read.
     */
    private Map<Integer, SBEvent> sbEvents;
    private Map<Integer, CompositeStandard> cmpStds;
    /**
     * Keyed by envsch_id. Each scheme's classes are loaded when the map is first filled.
     */
    private Map<Integer, EnvScheme> envSchemes;
    /**
     * Ordered by title when loaded. getAgeCurves returns this list itself, so callers share it.
     */
    private List<AgeCurve> ageCurves;

    protected SBdbInterpsPart() {
        super();
    }

    protected SBdbInterpsPart(SBdb other) {
        super(other);
    }

    /** Refuses changes to dictionaries (events, curves) by a user who may not write. */
    private void checkDictionaryPermission() throws util.SBPermissionException {
        // The write check only runs when connected, so a disconnected instance accepts dictionary
        // changes without it.
        if (isConnected() && !SBRestrictable.canWrite(self())) {
            throw new util.SBPermissionException(SBRestrictable.getDeniedReason(false));
        }
    }

    /**
     * Casts this layer to the concrete SBdb that helpers and model objects are built with. The
     * call fails with a ClassCastException if the runtime object is not an SBdb.
     */
    private SBdb self() {
        return (SBdb) this;
    }

    /** Also drops the versions, schemes, events, standards and curves read (a workspace keeps its own). */
    @Override
    protected void clearCaches() {
        super.clearCaches();
        // A workspace keeps these caches through a clear, so its own unsaved schemes, events and
        // curves are not lost.
        if (!isWorkspace()) {
            interps = null;
            igdSchemes = null;
            sbEvents = null;
            cmpStds = null;
            envSchemes = null;
            ageCurves = null;
        }
    }

    /** Organiser data types that belong to an interpretation version: comments (3, 5, 7, 9) and 10-18. */
    public static boolean isInterpDataType(int dType) throws util.SBException {
        // For example, 12 gives true and 4 or 19 give false.
        return dType == 3 || dType == 5 || dType == 7 || dType == 9 || (dType >= 10 && dType <= 18);
    }

    public static boolean isInterpDataType(Integer dType) throws util.SBException {
        // A null argument throws NullPointerException on unboxing.
        return isInterpDataType(dType.intValue());
    }

    // ---- interpretation versions ----

    /** All versions, the default version (0) first, then by name. */
    public List<InterpHdr> getInterps() throws SQLException {
        if (interps == null) {
            List<InterpHdr> list = new ArrayList<>();
            // When not connected the list stays empty, but it is still cached, so later calls do
            // not query.
            if (isConnected()) {
                String sql = "SELECT interp_id, descrip FROM " + DBTableName("INTERP") + " ORDER BY interp_id";
                try (PreparedStatement ps = getDatabase().prepareStatement(sql); ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        list.add(new InterpHdr(self(), rs.getInt(1), rs.getString(2)));
                    }
                }
            }
            // Id 0 always sorts before any other version. Other versions compare by description,
            // ignoring case, and String.valueOf turns a null description into the text "null". For
            // example, (2,"alpha"), (0,"Base"), (1,"Beta") sorts to Base, alpha, Beta.
            list.sort((a, b) -> a.getInterpID() == 0 ? -1 : b.getInterpID() == 0 ? 1
                    : String.valueOf(a.getDescription()).compareToIgnoreCase(String.valueOf(b.getDescription())));
            interps = list;
        }
        return interps;
    }

    public boolean hasInterpsLoaded() {
        return interps != null;
    }

    public InterpHdr getInterp(int interpID) throws SQLException {
        // Linear scan over the cached list, which loads it on first use; an unknown id gives null.
        for (InterpHdr h : getInterps()) {
            if (h.getInterpID() == interpID) {
                return h;
            }
        }
        return null;
    }

    /** The first version of a name. */
    public InterpHdr getInterp(String description) throws SQLException {
        for (InterpHdr h : getInterps()) {
            // A null argument never matches, because equalsIgnoreCase(null) is false.
            if (h.getDescription() != null && h.getDescription().equalsIgnoreCase(description)) {
                return h;
            }
        }
        return null;
    }

    /** Adds a version; the second argument is not used. */
    public InterpHdr addInterp(String description, Object unused) throws SQLException, util.InvalidFieldException {
        // Blank or whitespace-only names are rejected before any lookup.
        if (description == null || description.trim().isEmpty()) {
            throw new util.InvalidFieldException("A version needs a name.");
        }
        // The duplicate check ignores case and also loads the version list, so interps is non-null
        // when the new header is appended below.
        if (getInterp(description) != null) {
            throw new util.InvalidFieldException("Version '" + description + "' already exists.");
        }
        // When connected, the id comes from the database insert; otherwise it is one more than the
        // highest cached id.
        int id = isConnected() ? InterpSql.insert(self(), "INTERP", InterpSql.cols("descrip"), description) : nextInterpID();
        InterpHdr h = new InterpHdr(self(), id, description);
        // The new header goes at the end, so the default-first, by-name order holds only until the
        // next reload.
        interps.add(h);
        return h;
    }

    private int nextInterpID() {
        int max = 0;
        for (InterpHdr h : interps) {
            max = Math.max(max, h.getInterpID());
        }
        // An empty list gives 0, so the first version made offline takes the default id. For
        // example, ids 0 and 3 give 4, and a list holding only id 0 gives 1.
        return interps.isEmpty() ? 0 : max + 1;
    }

    public void updateInterp(InterpHdr hdr, String description) throws SQLException {
        // The row is updated before the header, so if the update throws, the cached description
        // keeps its old value.
        InterpSql.update(self(), "INTERP", InterpSql.cols("descrip"), new Object[]{description}, InterpSql.cols("interp_id"), hdr.getInterpID());
        hdr.setDescription(description);
    }

    /** A version may be deleted when no chart block shows it. */
    public boolean canDeleteInterp(int interpID) throws SQLException {
        // Zero chart-block members referring to the id means the version can be deleted.
        return InterpSql.count(self(), "SELECT COUNT(*) FROM " + DBTableName("CHTBLOCKMBR") + " WHERE interp_id=?", interpID) == 0;
    }

    public String interpChartUsageMessage(int interpID) throws SQLException {
        // Runs the same count as canDeleteInterp, so the message reports the number that blocked
        // the delete.
        int n = InterpSql.count(self(), "SELECT COUNT(*) FROM " + DBTableName("CHTBLOCKMBR") + " WHERE interp_id=?", interpID);
        return "Version is used in " + n + " chart block(s).";
    }

    /** Deletes a version and all its well data. */
    public void deleteInterp(int interpID) throws SQLException, util.SBException {
        // Id 0 is refused before any row is touched.
        if (interpID == 0) {
            throw new util.SBException("The default version can't be deleted.");
        }
        // Every well-data row tagged with the version is removed before the INTERP row. If one of
        // these deletes throws, the version row and the cached header both remain.
        for (String t : new String[]{"IGD", "IGD_LSTRAT", "IGD_ENV", "BCMMNTS", "SQPICK", "INTCMMNTS", "EVENTS", "LOC", "IGD_HDR", "FAULTS", "IGD_COLMAP"}) {
            InterpSql.delete(self(), t, InterpSql.cols("interp_id"), interpID);
        }
        InterpSql.delete(self(), "INTERP", InterpSql.cols("interp_id"), interpID);
        // The cache is only pruned if it was loaded; otherwise the next getInterps reads the table
        // without the deleted row.
        if (interps != null) {
            interps.removeIf(h -> h.getInterpID() == interpID);
        }
    }

    // ---- stratigraphic schemes ----

    private Map<Integer, IGDScheme> schemes() throws SQLException {
        if (igdSchemes == null) {
            Map<Integer, IGDScheme> map = new LinkedHashMap<>();
            if (isConnected()) {
                String sql = "SELECT * FROM " + DBTableName("IGD_SCH") + " ORDER BY sch_name";
                try (PreparedStatement ps = getDatabase().prepareStatement(sql); ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        // The scheme reads its own fields from the current row of the result set.
                        IGDScheme s = new IGDScheme(self(), rs);
                        map.put(s.getID(), s);
                    }
                }
            }
            igdSchemes = map;
        }
        return igdSchemes;
    }

    public boolean hasIGDSchemesLoaded() {
        return igdSchemes != null;
    }

    public boolean getShowArchivedSchemes() {
        return showArchivedSchemes;
    }

    public void setShowArchivedSchemes(boolean show) {
        this.showArchivedSchemes = show;
    }

    /** All schemes. */
    public List<IGDScheme> getIGDSchemes() throws SQLException {
        // The list is a fresh copy, so callers can sort or change it without touching the cache.
        return new ArrayList<>(schemes().values());
    }

    /** Schemes of a type; archived schemes only when archived schemes are shown. */
    public List<IGDScheme> getIGDSchemes(int igdType) throws SQLException {
        return getIGDSchemes(igdType, showArchivedSchemes);
    }

    /** Schemes of a type, archived ones too when withArchived. */
    public List<IGDScheme> getIGDSchemes(int igdType, boolean withArchived) throws SQLException {
        List<IGDScheme> list = new ArrayList<>();
        for (IGDScheme s : schemes().values()) {
            // Type must match exactly. An archived scheme passes only when withArchived is true.
            if (s.getIGDType() == igdType && (withArchived || !s.isArchived())) {
                list.add(s);
            }
        }
        return list;
    }

    /** Unarchived schemes of a type, plus the given ones (e.g. archived schemes still in use). */
    public List<IGDScheme> getIGDSchemes(int igdType, Collection<IGDScheme> toInclude) throws SQLException {
        // Starts from the type filter that honours showArchivedSchemes.
        List<IGDScheme> list = getIGDSchemes(igdType);
        if (toInclude != null) {
            for (IGDScheme s : toInclude) {
                // Null entries and schemes already in the list (by equals) are skipped. Given
                // schemes are added at the end whatever their type or archived flag.
                if (s != null && !list.contains(s)) {
                    list.add(s);
                }
            }
        }
        return list;
    }

    public List<IGDScheme> getIGDSchemes(int igdType, IGDScheme toInclude) throws SQLException {
        // A null scheme is passed as a null collection, which leaves just the type filter.
        return getIGDSchemes(igdType, toInclude == null ? null : java.util.Collections.singletonList(toInclude));
    }

    public IGDScheme getIGDScheme(int schID) throws SQLException {
        return schemes().get(schID);
    }

    /** As getIGDScheme, for the model's own lookups: a read error becomes an IllegalStateException. */
    IGDScheme findIGDScheme(int schID) {
        try {
            // Wraps the checked exception so callers inside the model need no SQLException
            // handling.
            return schemes().get(schID);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public IGDScheme getIGDScheme(Integer schID) throws SQLException {
        // A null id gives null without loading the schemes.
        return schID == null ? null : getIGDScheme(schID.intValue());
    }

    /** The scheme of an id if it is of the given type. */
    public IGDScheme getIGDScheme(int schID, int igdType) throws SQLException {
        IGDScheme s = getIGDScheme(schID);
        // A scheme of another type is treated as absent and gives null.
        return s != null && s.getIGDType() == igdType ? s : null;
    }

    /** The scheme of a name and type. */
    public IGDScheme getIGDScheme(String name, int igdType) throws SQLException {
        // Returns the first match in map order, which is sch_name order for loaded schemes,
        // ignoring case in the name.
        for (IGDScheme s : schemes().values()) {
            if (s.getIGDType() == igdType && s.getName() != null && s.getName().equalsIgnoreCase(name)) {
                return s;
            }
        }
        return null;
    }

    /** Registers a scheme stored elsewhere (or made in a workspace). */
    public void addIGDScheme(IGDScheme scheme) throws SQLException {
        // Replaces any cached scheme with the same id.
        schemes().put(scheme.getID(), scheme);
    }

    /** Makes, stores and registers a new scheme. */
    public IGDScheme addIGDScheme(int igdType, String name, String comments) throws SQLException {
        IGDScheme s = new IGDScheme(self(), igdType, name, comments, null, null, 0);
        // The scheme is stored before being cached, and it is keyed by the id it has after
        // storing.
        s.storeDetails();
        schemes().put(s.getID(), s);
        updateAuditTrail("IGDSCH", new String[]{"INSERT " + name});
        return s;
    }

    /** Deletes a scheme with its units, surfaces and well headers. */
    public void deleteIGDScheme(IGDScheme scheme) throws SQLException, util.SBException {
        // The occurrence check needs the database, so offline deletes skip it.
        if (isConnected() && scheme.getNoccs() > 0) {
            throw new util.SBException("Scheme " + scheme + " occurs in well intervals.");
        }
        // A scheme whose id is not positive only leaves the cache; no rows are deleted.
        if (isConnected() && scheme.getID() > 0) {
            int id = scheme.getID();
            // Picks are found through the scheme's surfaces, so this must run before the SURFACE
            // rows are deleted; afterwards the subquery would match nothing.
            InterpSql.execute(self(), "DELETE FROM " + DBTableName("SQPICK") + " WHERE surface_id IN (SELECT surface_id FROM "
                    + DBTableName("SURFACE") + " WHERE sch_id=?)", id);
            for (String t : new String[]{"SURFACE", "IGD_DICT", "IGD_DICT_LSTRAT", "IGD_HDR"}) {
                InterpSql.delete(self(), t, InterpSql.cols("sch_id"), id);
            }
            // The scheme row goes last, after every table that refers to its sch_id.
            InterpSql.delete(self(), "IGD_SCH", InterpSql.cols("sch_id"), id);
            updateAuditTrail("IGDSCH", new String[]{"DELETE " + scheme});
        }
        // Cache removal happens connected or not, so an offline scheme disappears here.
        schemes().remove(scheme.getID());
    }

    /** Biozone schemes of a discipline (all when null). */
    public List<IGDScheme> getBiozoneSchemes(com.stratadata.model3.Discipline disc) throws SQLException {
        List<IGDScheme> list = new ArrayList<>();
        // Only type-4 schemes are considered, and archived ones only when showArchivedSchemes is
        // on.
        for (IGDScheme s : getIGDSchemes(4)) {
            // Disciplines are compared by identity; a null discipline keeps every scheme.
            if (disc == null || s.getDiscipline() == disc) {
                list.add(s);
            }
        }
        return list;
    }

    // ---- event dictionary ----

    private Map<Integer, SBEvent> events() throws SQLException {
        if (sbEvents == null) {
            Map<Integer, SBEvent> map = new LinkedHashMap<>();
            if (isConnected()) {
                String sql = "SELECT * FROM " + DBTableName("EVENTDIC") + " ORDER BY ev_name";
                try (PreparedStatement ps = getDatabase().prepareStatement(sql); ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        // SBEvent.read builds the event from the current row.
                        SBEvent e = SBEvent.read(self(), rs);
                        map.put(e.getEvID(), e);
                    }
                }
            }
            sbEvents = map;
        }
        return sbEvents;
    }

    /** The event dictionary; with reload it is read again. */
    public List<SBEvent> getSBEvents(boolean reload) throws SQLException {
        if (reload) {
            // Dropping the map makes events() read the table again.
            sbEvents = null;
        }
        return new ArrayList<>(events().values());
    }

    /** The event dictionary (the project does not restrict it). */
    public List<SBEvent> getSBEvents(boolean reload, model3.project.Project project) throws SQLException {
        // The project argument is ignored; the whole dictionary is returned.
        return getSBEvents(reload);
    }

    /** Events of a taxon. */
    public List<SBEvent> getSBEvents(int specID) throws SQLException {
        List<SBEvent> list = new ArrayList<>();
        for (SBEvent e : events().values()) {
            // A specID of zero or less returns an empty list even if events carry that id.
            if (e.getSpecID() == specID && specID > 0) {
                list.add(e);
            }
        }
        return list;
    }

    /** Events of a taxon and of the taxa that are its synonyms in a synonym scheme. */
    public List<SBEvent> getSBEvents(int specID, int synSchID) throws SQLException, util.SBException {
        // Negative scheme ids are rejected before the dictionary is loaded.
        if (synSchID < 0) {
            throw new util.SBException("No synonym scheme " + synSchID + ".");
        }
        List<SBEvent> list = new ArrayList<>();
        for (SBEvent e : events().values()) {
            // Events without a taxon are skipped. An event matches on its own spec id or on that
            // of the taxon getPreferred gives for the scheme. For example, an event on taxon 12
            // whose preferred taxon is 7 is returned for specID 12 and for 7.
            if (e.getTaxon() != null && (e.getSpecID() == specID || e.getTaxon().getPreferred(synSchID).getSpecID() == specID)) {
                list.add(e);
            }
        }
        return list;
    }

    /** Events of a workspace (its dictionary). */
    public List<SBEvent> getEvents() {
        try {
            // Any SQLException is rethrown unchecked, as in getSBEvent.
            return getSBEvents(false);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public SBEvent getSBEvent(int evID) {
        try {
            return events().get(evID);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Adds an event to the dictionary. */
    public SBEvent addSBEvent(SBEvent.Builder b) throws SQLException, util.SBPermissionException {
        // Permission is checked before any row or cache change.
        checkDictionaryPermission();
        // The temporary event with id 0 exists only to supply the column values for the insert.
        SBEvent tmp = new SBEvent(self(), 0, b);
        int id = isConnected() ? InterpSql.insert(self(), "EVENTDIC", SBEvent.columns(), tmp.values())
                : events().keySet().stream().mapToInt(Integer::intValue).max().orElse(0) + 1;
        // Rebuilt from the same builder so the cached event carries the real id.
        SBEvent e = new SBEvent(self(), id, b);
        events().put(id, e);
        updateAuditTrail("SBEVENT", new String[]{"INSERT " + e});
        return e;
    }

    public void updateSBEvent(SBEvent event, SBEvent.Builder b) throws SQLException {
        // The event object changes before the row, so if the update throws, the object keeps the
        // new values.
        event.set(b);
        if (isConnected()) {
            InterpSql.update(self(), "EVENTDIC", SBEvent.columns(), event.values(), InterpSql.cols("ev_id"), event.getEvID());
        }
    }

    public void updateSBEventName(SBEvent event, String name) throws SQLException, util.SBException, util.SBPermissionException {
        checkDictionaryPermission();
        if (name == null || name.trim().isEmpty()) {
            throw new util.SBException("An event needs a name.");
        }
        // A positive id found for the name that belongs to a different event blocks the rename;
        // matching its own id is allowed.
        int other = SBEvent.getSBEventSQL(self(), name);
        if (other > 0 && other != event.getEvID()) {
            throw new util.SBException("There is already an event named " + name + ".");
        }
        // Copies every current value and replaces only the name, so the update writes the full
        // column set.
        updateSBEvent(event, SBEvent.Builder.copyOf(event).name(name));
    }

    /** An event may be deleted when no well or composite standard holds it. */
    public boolean canDeleteSBEvent(SBEvent event) throws SQLException {
        // The event must have no well occurrences and no composite-standard occurrences.
        return event.getNoccs(true) == 0 && event.getNcmpStdOccs() == 0;
    }

    /** Deletes an event with its well events and standard events. */
    public void deleteSBEvent(SBEvent event) throws SQLException, util.SBException, util.SBPermissionException {
        checkDictionaryPermission();
        // The occurrence check runs only when connected.
        if (isConnected() && !canDeleteSBEvent(event)) {
            throw new util.SBException("Event " + event + " occurs in wells or composite standards.");
        }
        if (isConnected()) {
            // Well events and standard events go before the dictionary row that they refer to by
            // ev_id.
            InterpSql.delete(self(), "EVENTS", InterpSql.cols("ev_id"), event.getEvID());
            InterpSql.delete(self(), "CMPSTDEV", InterpSql.cols("ev_id"), event.getEvID());
            InterpSql.delete(self(), "EVENTDIC", InterpSql.cols("ev_id"), event.getEvID());
            updateAuditTrail("SBEVENT", new String[]{"DELETE " + event});
        }
        // The cache entry is removed offline too.
        events().remove(event.getEvID());
    }

    // ---- composite standards ----

    private Map<Integer, CompositeStandard> cmpStds() throws SQLException {
        if (cmpStds == null) {
            Map<Integer, CompositeStandard> map = new LinkedHashMap<>();
            if (isConnected()) {
                String sql = "SELECT * FROM " + DBTableName("CMPSTD") + " ORDER BY std_name";
                try (PreparedStatement ps = getDatabase().prepareStatement(sql); ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        // Each standard reads its header from the current row.
                        CompositeStandard c = new CompositeStandard(self(), rs);
                        map.put(c.getStdID(), c);
                    }
                }
            }
            cmpStds = map;
        }
        return cmpStds;
    }

    /** Standards not archived. */
    public List<CompositeStandard> getCompositeStandards() throws SQLException {
        List<CompositeStandard> list = new ArrayList<>();
        for (CompositeStandard c : cmpStds().values()) {
            // Archived standards are left out of the list.
            if (!c.isArchived()) {
                list.add(c);
            }
        }
        return list;
    }

    /** Standards not archived, plus the given one. */
    public List<CompositeStandard> getCompositeStandards(CompositeStandard include) throws SQLException {
        List<CompositeStandard> list = getCompositeStandards();
        // The given standard is appended only when it is not already present by equals, so an
        // archived standard in use can still be chosen.
        if (include != null && !list.contains(include)) {
            list.add(include);
        }
        return list;
    }

    public List<CompositeStandard> getAllCompositeStandards() throws SQLException {
        // A copy including archived standards.
        return new ArrayList<>(cmpStds().values());
    }

    public CompositeStandard getCompositeStandard(int stdID) {
        try {
            return cmpStds().get(stdID);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Makes a standard from its header and events. */
    public CompositeStandard addCompositeStandard(String name, double minAge, double maxAge, double topCSU, double baseCSU,
            boolean ageScale, List<CompositeStandardEvent.Builder> events, Audit audit, int parentSchID,
            CompositeStandard parent) throws SQLException, util.SBException, util.SBPermissionException, util.InvalidFieldException {
        CompositeStandard c = CompositeStandard.create(self(), name, minAge, maxAge, topCSU, baseCSU, ageScale, events, audit,
                parentSchID, parent);
        // The created standard is cached under its std id, then the insert is audited.
        cmpStds().put(c.getStdID(), c);
        updateAuditTrail("CMPSTD", new String[]{"INSERT " + name});
        return c;
    }

    public void deleteCompositeStandard(CompositeStandard std) throws SQLException {
        if (isConnected()) {
            // Standard events are deleted before the header row that owns them.
            InterpSql.delete(self(), "CMPSTDEV", InterpSql.cols("std_id"), std.getStdID());
            InterpSql.delete(self(), "CMPSTD", InterpSql.cols("std_id"), std.getStdID());
            updateAuditTrail("CMPSTD", new String[]{"DELETE " + std});
        }
        cmpStds().remove(std.getStdID());
    }

    // ---- palaeoenvironment schemes ----

    private Map<Integer, EnvScheme> envSchemes() throws SQLException {
        if (envSchemes == null) {
            Map<Integer, EnvScheme> map = new LinkedHashMap<>();
            if (isConnected()) {
                String sql = "SELECT envsch_id, sch_name FROM " + DBTableName("ENV_SCH") + " ORDER BY sch_name";
                try (PreparedStatement ps = getDatabase().prepareStatement(sql); ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        // Only id and name come from the row; the classes are loaded afterwards.
                        map.put(rs.getInt(1), new EnvScheme(self(), rs.getInt(1), rs.getString(2)));
                    }
                }
                // Runs after the statement and result set are closed, so each scheme's class query
                // does not overlap the open result.
                for (EnvScheme s : map.values()) {
                    s.loadClasses();
                }
            }
            envSchemes = map;
        }
        return envSchemes;
    }

    public List<EnvScheme> getEnvSchemes() throws SQLException {
        return new ArrayList<>(envSchemes().values());
    }

    public EnvScheme getEnvScheme(int id) {
        try {
            return envSchemes().get(id);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public EnvScheme getEnvScheme(String name) throws SQLException {
        for (EnvScheme s : envSchemes().values()) {
            if (s.getName() != null && s.getName().equalsIgnoreCase(name)) {
                return s;
            }
        }
        return null;
    }

    /** Registers a scheme (stored by EnvScheme.createCopy or made in a workspace). */
    public void addEnvScheme(EnvScheme scheme) throws SQLException, util.SBPermissionException {
        // The same write check as checkDictionaryPermission, made before the scheme is cached.
        if (isConnected() && !SBRestrictable.canWrite(self())) {
            throw new util.SBPermissionException(SBRestrictable.getDeniedReason(false));
        }
        envSchemes().put(scheme.getID(), scheme);
        // Observers are told after the scheme is in the cache, so lookups they make find it.
        notifyObservers(scheme);
    }

    /** Deletes a scheme with its classes and intervals. */
    public void deleteEnvScheme(EnvScheme scheme) throws SQLException, util.SBException, util.SBPermissionException {
        // This uses the scheme's own write rights, not only the database-wide check.
        if (isConnected() && !scheme.canWrite(self(), null)) {
            throw new util.SBPermissionException(scheme.getDeniedReason(self(), "scheme", false));
        }
        // A scheme used by analyses is never deleted while connected.
        if (isConnected() && scheme.getNAnalyHdrOccs() > 0) {
            throw new util.SBException("Scheme " + scheme + " is used by analyses.");
        }
        if (isConnected()) {
            // Intervals, then class members, then the scheme row, so no row is left referring to a
            // removed one.
            InterpSql.delete(self(), "IGD_ENV", InterpSql.cols("envsch_id"), scheme.getID());
            InterpSql.delete(self(), "ENVSCHMBR", InterpSql.cols("envsch_id"), scheme.getID());
            InterpSql.delete(self(), "ENV_SCH", InterpSql.cols("envsch_id"), scheme.getID());
            updateAuditTrail("ENVSCH", new String[]{"DELETE " + scheme});
        }
        envSchemes().remove(scheme.getID());
    }

    /** After a reassignment, counts of the scheme the intervals moved to are read again. */
    public void reloadReassignedEnvScheme(EnvScheme scheme) throws SQLException {
        // Only a linked scheme has counts to reset; without a link nothing happens.
        if (scheme.getLink() != null) {
            scheme.getLink().resetNoccs();
        }
    }

    public boolean hasEnvSchemeOccs(EnvScheme scheme) throws SQLException {
        return scheme.getNoccs() > 0;
    }

    /** Whether a well may hold intervals of more than one palaeoenvironment scheme. */
    public boolean allowMultipleEnvSchemes() {
        try {
            // The preference must be exactly TRUE. A missing value, no connection or a read error
            // all give false.
            return isConnected() && Boolean.TRUE.equals(getDatabasePrefBool("MULTIENVSCH"));
        } catch (SQLException e) {
            return false;
        }
    }

    // ---- age curves ----

    private List<AgeCurve> ageCurves() throws SQLException {
        if (ageCurves == null) {
            List<AgeCurve> list = new ArrayList<>();
            if (isConnected()) {
                String sql = "SELECT * FROM " + DBTableName("AGE_CURVE") + " ORDER BY title";
                try (PreparedStatement ps = getDatabase().prepareStatement(sql); ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        // Each curve reads its fields from the current row.
                        list.add(new AgeCurve(self(), rs));
                    }
                }
            }
            ageCurves = list;
        }
        return ageCurves;
    }

    public List<AgeCurve> getAgeCurves() throws SQLException {
        // The cached list is returned itself, so adding to or removing from it changes the cache.
        return ageCurves();
    }

    public AgeCurve getAgeCurve(int curveID) {
        try {
            // Linear scan; an unknown id gives null, and a read error is rethrown unchecked.
            for (AgeCurve c : ageCurves()) {
                if (c.getCurveID() == curveID) {
                    return c;
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        return null;
    }

    public void addAgeCurve(AgeCurve curve) throws SQLException, util.SBPermissionException {
        checkDictionaryPermission();
        if (isConnected()) {
            // The curve is stored only when connected, but it is cached either way.
            curve.store(self());
            updateAuditTrail("AGECURVE", new String[]{"INSERT " + curve});
        }
        ageCurves().add(curve);
    }

    public void deleteAgeCurve(int curveID) throws SQLException, util.SBPermissionException {
        checkDictionaryPermission();
        if (isConnected()) {
            InterpSql.delete(self(), "AGE_CURVE", InterpSql.cols("curve_id"), curveID);
            // The audit text is the curve's string form when it is cached, or else the bare id. It
            // is built before the removal below so the curve can still be found.
            updateAuditTrail("AGECURVE", new String[]{"DELETE " + ageCurves().stream().filter(c -> c.getCurveID() == curveID)
                    .map(String::valueOf).findFirst().orElse(String.valueOf(curveID))});
        }
        // Removes every cached curve with that id.
        ageCurves().removeIf(c -> c.getCurveID() == curveID);
    }

    /** Adds an event, its taxon found by name when the builder has none. */
    public SBEvent addSBEvent(SBEvent.Builder b, String taxonName) throws SQLException, util.SBPermissionException {
        // A taxon already in the builder wins; the name is only used when there is none.
        if (b.taxon == null && taxonName != null && !taxonName.isEmpty()) {
            for (Taxon t : getTaxonService().getAllTaxa()) {
                // Taxa are matched by their string form, ignoring case, and the first match is
                // used. With no match the event is added without a taxon.
                if (taxonName.equalsIgnoreCase(t.toString())) {
                    b.taxon(t);
                    break;
                }
            }
        }
        return addSBEvent(b);
    }

    /** Makes and stores a palaeoenvironment scheme with its classes. */
    public EnvScheme addEnvScheme(String name, List<String> terms, List<java.awt.Color> colours, List<String> comments)
            throws SQLException, util.SBPermissionException {
        // Built with id 0, then given its name and classes before it is registered.
        EnvScheme s = new EnvScheme(self(), 0, name);
        s.update(name, terms, colours, comments);
        // Registering checks write permission. If that throws, no audit entry is written.
        addEnvScheme(s);
        updateAuditTrail("ENVSCH", new String[]{"INSERT " + name});
        return s;
    }

    /** The event of a taxon that events are generated with, or null. */
    public SBEvent getSBEventGenerate(int specID) throws SQLException {
        // Returns the first generating event in dictionary (ev_name) order.
        for (SBEvent e : getSBEvents(specID)) {
            if (e.isGenerate()) {
                return e;
            }
        }
        return null;
    }

    /** Gives a workspace event the values of the database event it is linked to. */
    public void copyLinkedEvent(int evID) {
        SBEvent e = getSBEvent(evID);
        // Unknown events and events with no link are left unchanged.
        if (e != null && e.getLink() != null) {
            e.set(SBEvent.Builder.copyOf(e.getLink()));
        }
    }

    /** Schemes of the interval type of a data type. */
    public List<IGDScheme> getIGDSchemes(DataType dataType) throws SQLException {
        // Converts the data type to its interval type and applies the archived filter.
        return getIGDSchemes(DataType.getIGDType(dataType));
    }

    /** The versions holding data of wells of a project (all versions for no project). */
    public List<InterpHdr> getVersionsInProject(int projID) throws SQLException, util.SBException {
        // No project, or no connection, gives a copy of all versions in getInterps order.
        if (projID <= 0 || !isConnected()) {
            return new ArrayList<>(getInterps());
        }
        // An unknown project id is an error, not an empty result.
        if (getProject(projID) == null) {
            throw new util.SBException("No project " + projID);
        }
        StringBuilder sql = new StringBuilder("SELECT DISTINCT interp_id FROM (");
        String[] tables = {"IGD", "IGD_LSTRAT", "IGD_ENV", "BCMMNTS", "SQPICK", "INTCMMNTS", "EVENTS", "LOC", "FAULTS"};
        for (int i = 0; i < tables.length; i++) {
            // Builds one derived table of (interp_id, well_id) pairs, for example "SELECT
            // interp_id, well_id FROM IGD UNION SELECT interp_id, well_id FROM IGD_LSTRAT ...",
            // where UNION also drops duplicate pairs.
            sql.append(i > 0 ? " UNION " : "").append("SELECT interp_id, well_id FROM ").append(DBTableName(tables[i]));
        }
        // Keeps only pairs whose well is a member of a well list belonging to the project; the
        // project id is the single parameter.
        sql.append(") d WHERE d.well_id IN (SELECT m.well_id FROM ").append(DBTableName("WELLIST_MBR")).append(" m, ")
                .append(DBTableName("WELLIST")).append(" l WHERE m.wellist_id=l.wellist_id AND l.proj_id=?)");
        List<InterpHdr> list = new ArrayList<>();
        try (PreparedStatement ps = getDatabase().prepareStatement(sql.toString())) {
            ps.setInt(1, projID);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    // Ids with no cached header are skipped.
                    InterpHdr h = getInterp(rs.getInt(1));
                    if (h != null) {
                        list.add(h);
                    }
                }
            }
        }
        // Sorted by InterpHdr's own ordering, not by the default-first order of getInterps.
        list.sort(null);
        return list;
    }
}
