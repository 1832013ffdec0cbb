/*
 * Keeps a standard's header and its own event list, and writes each change to CMPSTD and CMPSTDEV
 * when the database is connected; offline, the changes stay in memory and the standard takes an id
 * from a static counter. Own events are loaded lazily through own() and kept sorted by position.
 * getEvents merges them with the parent's events, recursively, hiding the parent events that an
 * own event of the same event and type replaces or excludes. Every mutating path first calls
 * checkPermission and ends with setChanged; observers hear of a change only when notifyObservers
 * is called.
 */
package model3;

import com.stratadata.model3.event.EventType;
import java.awt.Color;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;

/**
 * A composite standard (row of CMPSTD): events placed on one scale, either composite standard
 * units (CSU, from topCSU to baseCSU, spanning the ages minAge to maxAge) or ages directly. A
 * standard may inherit the events of a parent standard; its own events replace (or exclude)
 * inherited ones of the same event and type.
 */
@SuppressWarnings("deprecation")
public class CompositeStandard extends Observable implements Comparable<CompositeStandard>, SBRestrictable {

    /** Ids of standards made in a workspace (no database). */
    private static int nextWorkspaceID = 1;

    private final SBdb db;
    /**
     * 0 until store assigns one: a generated row id when connected, otherwise a workspace id.
     */
    private int stdID;
    private String name;
    private double minAge;
    private double maxAge;
    private double topCSU;
    private double baseCSU;
    private boolean ageScale;
    private boolean archived;
    private int parentSchID;
    private int parentStdID;
    private Audit audit = new Audit();
    /**
     * Null until first loaded. Holds own events only, including excluded ones, which exist to hide
     * parent events.
     */
    private List<CompositeStandardEvent> events;
    private CompositeStandard link;
    private Color status;

    CompositeStandard(SBdb db, String name) {
        this.db = db;
        this.name = name;
    }

    /** A standard read from a row of CMPSTD. */
    CompositeStandard(SBdb db, ResultSet rs) throws SQLException {
        this(db, rs.getString("std_name"));
        stdID = rs.getInt("std_id");
        minAge = rs.getDouble("min_age");
        maxAge = rs.getDouble("max_age");
        topCSU = rs.getDouble("top_csu");
        baseCSU = rs.getDouble("base_csu");
        ageScale = rs.getBoolean("age_scale");
        archived = rs.getBoolean("archived");
        parentSchID = rs.getInt("sch_id");
        parentStdID = rs.getInt("parent");
        audit = new Audit(rs.getInt("creator"), InterpSql.date(rs.getTimestamp("created")), rs.getInt("modifier"),
                InterpSql.date(rs.getTimestamp("modified")));
    }

    /** Refuses changes by a user who may not write the standard. */
    private void checkPermission() throws util.SBPermissionException, SQLException {
        // The first check applies only to a standard that already has an id. Offline (not
        // connected), both checks are skipped.
        if (db.isConnected() && stdID > 0 && !canWrite(db, null)) {
            throw new util.SBPermissionException(getDeniedReason(db, "composite standard", false));
        }
        if (db.isConnected() && !SBRestrictable.canWrite(db)) {
            throw new util.SBPermissionException(SBRestrictable.getDeniedReason(false));
        }
    }

    /**
     * Age of a position on a standard: on an age scale the position is the age, otherwise it is
     * scaled from topCSU-baseCSU onto minAge-maxAge (e.g. CSU 50 of 0-100 over 10-20 Ma is 15 Ma).
     */
    public static double getAge(double csu, boolean ageScale, double minAge, double maxAge, double topCSU, double baseCSU) {
        // With equal CSU bounds the position is returned unchanged, which avoids dividing by zero.
        // Worked example: csu 50 with top 0, base 100, ages 10-20 gives 10 + 50*10/100 = 15.
        if (ageScale || baseCSU == topCSU) {
            return csu;
        }
        return minAge + (csu - topCSU) * (maxAge - minAge) / (baseCSU - topCSU);
    }

    /** Position on the standard of an age (the inverse of getAge). */
    public double getCSU(double age) {
        // Example: age 15 with ages 10-20 on CSU 0-100 gives 0 + 5*100/10 = 50. Equal ages return
        // the age unchanged.
        if (ageScale || maxAge == minAge) {
            return age;
        }
        return topCSU + (age - minAge) * (baseCSU - topCSU) / (maxAge - minAge);
    }

    public double getAge(double csu) {
        return getAge(csu, ageScale, minAge, maxAge, topCSU, baseCSU);
    }

    // ---- header ----

    public SBdb getDatabase() {
        return db;
    }

    public int getStdID() {
        return stdID;
    }

    public int getID() {
        return stdID;
    }

    public String getName() {
        return name;
    }

    public double getMinAge() {
        return minAge;
    }

    public double getMaxAge() {
        return maxAge;
    }

    public double getTopCSU() {
        return topCSU;
    }

    public double getBaseCSU() {
        return baseCSU;
    }

    public boolean isAgeScale() {
        return ageScale;
    }

    public int getParentSchID() {
        return parentSchID;
    }

    public CompositeStandard getParentCmpStd() {
        // A parent id of 0 or less means there is no parent.
        return parentStdID <= 0 ? null : db.getCompositeStandard(parentStdID);
    }

    public Audit getAudit() {
        return audit;
    }

    public boolean isArchived() {
        return archived;
    }

    public void setArchived(boolean archived) throws SQLException, util.SBPermissionException {
        checkPermission();
        // The field changes even offline; the row is written only when connected and the standard
        // has an id.
        this.archived = archived;
        if (db.isConnected() && stdID > 0) {
            InterpSql.update(db, "CMPSTD", InterpSql.cols("archived"), new Object[]{archived}, InterpSql.cols("std_id"), stdID);
        }
    }



    public CompositeStandard getLink() {
        return link;
    }

    /** Links this (workspace) standard to a database standard, whose events are read for matching. */
    public void setLink(CompositeStandard link) throws SQLException, util.SBException {
        // The target's events are loaded before linking, so matching against the link can read
        // them straight away.
        if (link == this) {
            throw new util.SBException("A composite standard can't be linked to itself.");
        }
        if (link != null && link.events == null) {
            link.loadEvents();
        }
        this.link = link;
    }

    public Color getStatus() {
        return status;
    }

    /** Stored when linked to a database standard, otherwise not stored. */
    public void updateStatus() {
        status = link == null ? util.status.SbugsStatus.NOTSTORED : util.status.SbugsStatus.STORED;
    }

    /**
     * Sets the header and replaces the standard's own events by the given ones. Inherited
     * events are not stored unless excluded; an excluded inherited event is stored as excluded.
     */
    public void update(String name, double minAge, double maxAge, double topCSU, double baseCSU, boolean ageScale,
            List<CompositeStandardEvent.Builder> newEvents, int parentSchID, CompositeStandard parent)
            throws SQLException, util.SBException, util.SBPermissionException, util.InvalidFieldException {
        // Every check runs before any field changes, so rejected input leaves the standard as it
        // was. A builder that will be stored (own, or an excluded inherited one) must name an
        // event.
        checkPermission();
        if (name == null || name.trim().isEmpty()) {
            throw new util.InvalidFieldException("A composite standard needs a name.");
        }
        if (parent == this) {
            throw new util.SBException("A composite standard can't be its own parent.");
        }
        for (CompositeStandardEvent.Builder b : newEvents) {
            if ((!b.inheritedFromParent || b.excluded) && b.getEvent() == null) {
                throw new util.InvalidFieldException("Select an event.");
            }
        }
        this.name = name;
        this.minAge = minAge;
        this.maxAge = maxAge;
        this.topCSU = topCSU;
        this.baseCSU = baseCSU;
        this.ageScale = ageScale;
        this.parentSchID = parentSchID;
        // Takes the parent's current id, so a parent that has not been stored yet (id 0) is
        // recorded as no parent.
        this.parentStdID = parent == null ? 0 : parent.getStdID();
        // The creator and creation date are kept once set; only the modifier and modification time
        // become the current user and now.
        int creator = audit.getCreator() > 0 ? audit.getCreator() : db.getUserID();
        Date created = audit.getCreated() != null ? audit.getCreated() : new Date();
        audit = new Audit(creator, created, db.getUserID(), new Date());
        // The header is stored first, so a new standard has a stdID before its event rows are
        // written with it.
        store();
        if (db.isConnected()) {
            // Every stored event row is removed, and the list is rebuilt from newEvents; addEvent
            // then inserts each row again.
            InterpSql.delete(db, "CMPSTDEV", InterpSql.cols("std_id"), stdID);
        }
        // A fresh empty list, so own() inside addEvent does not reload rows from the database.
        events = new ArrayList<>();
        for (CompositeStandardEvent.Builder b : newEvents) {
            // A plain inherited event is shown from the parent and is never stored here.
            if (b.inheritedFromParent && !b.excluded) {
                continue;
            }
            addEvent(b);
        }
        events.sort(new EventCompareCSU(true));
        // Only marks the object changed; observers are told when notifyObservers is called.
        setChanged();
    }

    /** Stores the header: a new row for a new standard, else an update. */
    void store() throws SQLException {
        if (!db.isConnected()) {
            // Offline, a standard gets an id once, from the counter shared by all instances in
            // this process.
            if (stdID <= 0) {
                stdID = nextWorkspaceID++;
            }
            return;
        }
        String[] cols = InterpSql.cols("std_name", "parent", "sch_id", "min_age", "max_age", "top_csu", "base_csu", "age_scale",
                "archived", "creator", "created", "modifier", "modified");
        Object[] vals = {name, parentStdID, parentSchID, minAge, maxAge, topCSU, baseCSU, ageScale, archived,
            audit.getCreator(), audit.getCreated(), audit.getModifier(), audit.getModified()};
        if (stdID <= 0) {
            // Insert returns the new row id, which becomes stdID.
            stdID = InterpSql.insert(db, "CMPSTD", cols, vals);
        } else {
            InterpSql.update(db, "CMPSTD", cols, vals, InterpSql.cols("std_id"), stdID);
        }
    }

    /** Adds an own event. */
    public CompositeStandardEvent addEvent(CompositeStandardEvent.Builder b)
            throws SQLException, util.InvalidFieldException, util.SBPermissionException {
        checkPermission();
        if (b.getEvent() == null) {
            throw new util.InvalidFieldException("Select an event.");
        }
        // Ensures the list is loaded before the add below.
        own();
        if (b.audit == null) {
            // A new event without an audit is recorded as created and modified by the current user
            // now.
            b.audit = new Audit(db.getUserID(), new Date(), db.getUserID(), new Date());
        }
        CompositeStandardEvent e = new CompositeStandardEvent(b);
        if (db.isConnected()) {
            // Appends std_id to the event's own columns and values at the same index, keeping
            // names and values aligned.
            String[] c = e.columns();
            String[] cols = new String[c.length + 1];
            System.arraycopy(c, 0, cols, 0, c.length);
            cols[c.length] = "std_id";
            Object[] v = e.values();
            Object[] vals = new Object[v.length + 1];
            System.arraycopy(v, 0, vals, 0, v.length);
            vals[v.length] = stdID;
            InterpSql.insert(db, "CMPSTDEV", cols, vals);
        }
        // Added in memory only after the insert succeeds, so a failed insert leaves the list
        // unchanged.
        events.add(e);
        events.sort(new EventCompareCSU(true));
        setChanged();
        return e;
    }

    // ---- events ----

    /** Reads the standard's own events (again). */
    public void loadEvents() throws SQLException {
        if (!db.isConnected()) {
            // Offline, an existing list is kept and a missing one becomes empty.
            if (events == null) {
                events = new ArrayList<>();
            }
            return;
        }
        List<CompositeStandardEvent> list = new ArrayList<>();
        String sql = "SELECT * FROM " + db.DBTableName("CMPSTDEV") + " WHERE std_id=?";
        try (PreparedStatement ps = db.getDatabase().prepareStatement(sql)) {
            ps.setInt(1, stdID);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    // The type comes from the first character of ev_type.
                    CompositeStandardEvent.Builder b = new CompositeStandardEvent.Builder()
                            .event(db.getSBEvent(rs.getInt("ev_id")))
                            .type(EventType.getType(rs.getString("ev_type").charAt(0)))
                            .csu(rs.getDouble("csu"))
                            .errPlus(InterpSql.getDouble(rs, "err_plus"))
                            .errMinus(InterpSql.getDouble(rs, "err_minus"))
                            .confidence(com.stratadata.model3.scheme.Confidence.getConfidence(rs.getInt("confidence")))
                            .comment(rs.getString("comments"))
                            .excluded(rs.getBoolean("excluded"))
                            .audit(new Audit(0, null, rs.getInt("modifier"), InterpSql.date(rs.getTimestamp("modified"))));
                    list.add(new CompositeStandardEvent(b));
                }
            }
        }
        list.sort(new EventCompareCSU(true));
        // Replaced only after every row is read, so a failing read keeps the previous list.
        events = list;
    }

    private List<CompositeStandardEvent> own() {
        if (events == null) {
            try {
                loadEvents();
            } catch (SQLException e) {
                // Wrapped in an unchecked exception so that readers such as getEvents need not
                // declare SQLException.
                throw new IllegalStateException(e);
            }
        }
        return events;
    }

    /**
     * The events in position order: the standard's own ones, and with inherited also the parent's
     * (recursively) that the standard neither replaces nor excludes.
     */
    public List<CompositeStandardEvent> getEvents(boolean inherited) {
        List<CompositeStandardEvent> list = new ArrayList<>();
        for (CompositeStandardEvent e : own()) {
            // Excluded own events are not shown; they only block the matching parent event.
            if (!e.isExcluded()) {
                list.add(e);
            }
        }
        CompositeStandard parent = getParentCmpStd();
        // Only a parent that is this very standard is skipped; update refuses that case.
        if (inherited && parent != null && parent != this) {
            for (CompositeStandardEvent pe : parent.getEvents(true)) {
                boolean replaced = false;
                for (CompositeStandardEvent e : own()) {
                    // Any own event counts here, excluded ones included, which is how exclusion
                    // works. Example: own event 7 TOP marked excluded hides the parent's 7 TOP,
                    // and is itself hidden, so event 7 TOP does not appear.
                    if (e.getEvID() == pe.getEvID() && e.getType() == pe.getType()) {
                        replaced = true;
                        break;
                    }
                }
                if (!replaced) {
                    list.add(pe);
                }
            }
        }
        list.sort(new EventCompareCSU(true));
        return list;
    }

    /** As getEvents, in ascending or descending position order. */
    public List<CompositeStandardEvent> getEventsByCSU(boolean inherited, boolean ascending) {
        List<CompositeStandardEvent> list = getEvents(inherited);
        // getEvents already sorts ascending; this re-sorts in the requested direction.
        list.sort(new EventCompareCSU(ascending));
        return list;
    }

    /** Builders of the parent's events that this standard excludes. */
    public List<CompositeStandardEvent.Builder> getEventsNotInherited() {
        List<CompositeStandardEvent.Builder> list = new ArrayList<>();
        for (CompositeStandardEvent e : own()) {
            if (e.isExcluded()) {
                list.add(CompositeStandardEvent.Builder.copyOf(e));
            }
        }
        return list;
    }

    /** Whether the stored own events equal the given ones (same events, types, positions and ranges). */
    public boolean equalsCompositeEvents(List<CompositeStandardEvent.Builder> builders) {
        List<CompositeStandardEvent.Builder> stored = new ArrayList<>();
        for (CompositeStandardEvent.Builder b : builders) {
            // The same rule update uses to decide what is stored, so both sides compare like with
            // like.
            if (!b.inheritedFromParent || b.excluded) {
                stored.add(b);
            }
        }
        // A different count of stored events means unequal, before any pairing is tried.
        if (stored.size() != own().size()) {
            return false;
        }
        for (CompositeStandardEvent.Builder b : stored) {
            boolean found = false;
            for (CompositeStandardEvent e : own()) {
                // Positions compare exactly with ==; the error ranges use Objects.equals, so two
                // nulls match.
                if (b.matches(e) && b.getCSU() == e.getCSU() && java.util.Objects.equals(b.getErrPlus(), e.getErrPlus())
                        && java.util.Objects.equals(b.getErrMinus(), e.getErrMinus()) && b.excluded == e.isExcluded()) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    /** Moves an own event to a new position. */
    public javax.swing.undo.UndoableEdit updateEventCsu(CompositeStandardEvent event, double csu)
            throws SQLException, util.SBException, util.InvalidFieldException {
        try {
            checkPermission();
        } catch (util.SBPermissionException e) {
            // A permission refusal is rethrown as SBException with a prefix, matching the
            // exceptions this method declares.
            throw new util.SBException("Can't update event: " + e.getMessage());
        }
        if (!own().contains(event)) {
            throw new util.SBException("Event " + event + " is not an event of " + name + ".");
        }
        CompositeStandardEvent.Builder check = CompositeStandardEvent.Builder.copyOf(event).csu(csu);
        // Marked as own so it is checked like a stored event.
        check.inheritedFromParent = false;
        // Checked against own events only. The moved event is not compared with itself, since a
        // TOP is only compared with a BASE and the reverse.
        if (!checkCSU(check)) {
            throw new util.InvalidFieldException("Top event cannot be older than its base event.");
        }
        double old = event.getCSU();
        moveEventCsu(event, csu);
        // The returned edit's undo and redo call moveEventCsu directly, with the old and the new
        // position, without repeating these checks.
        return new model3.wellinterp.InterpEdit<>(db, this, event, "Move event", () -> moveEventCsu(event, old),
                () -> moveEventCsu(event, csu));
    }

    private void moveEventCsu(CompositeStandardEvent event, double csu) throws SQLException {
        CompositeStandardEvent.Builder b = CompositeStandardEvent.Builder.copyOf(event).csu(csu);
        // Keeps the event's creator and creation date; the modifier becomes the current user.
        b.audit = new Audit(event.getAudit().getCreator(), event.getAudit().getCreated(), db.getUserID(), new Date());
        event.set(b);
        if (db.isConnected()) {
            // The row is found by standard id, event id and the type's character.
            InterpSql.update(db, "CMPSTDEV", InterpSql.cols("csu", "modifier", "modified"), new Object[]{csu, db.getUserID(), new Date()},
                    InterpSql.cols("std_id", "ev_id", "ev_type"), stdID, event.getEvID(), String.valueOf(event.getType().getChar()));
        }
        // The position changed, so the list is re-sorted to stay in CSU order.
        own().sort(new EventCompareCSU(true));
        setChanged();
    }

    /** Deletes own events. */
    public void deleteEvents(LinkedList<CompositeStandardEvent> toDelete) throws SQLException, util.SBException, util.SBPermissionException {
        checkPermission();
        // Every event is verified before any is deleted, so one foreign event leaves all of them
        // in place.
        for (CompositeStandardEvent e : toDelete) {
            if (!own().contains(e)) {
                throw new util.SBException("Event " + e + " is not an event of " + name + ".");
            }
        }
        for (CompositeStandardEvent e : toDelete) {
            if (db.isConnected()) {
                // Each event's row is deleted before it leaves the list, so a database failure
                // keeps that event in memory.
                InterpSql.delete(db, "CMPSTDEV", InterpSql.cols("std_id", "ev_id", "ev_type"), stdID, e.getEvID(),
                        String.valueOf(e.getType().getChar()));
            }
            own().remove(e);
        }
        setChanged();
    }

    /** Wells and versions whose line of correlation uses this standard. */
    public List<String> getOccs() throws SQLException, util.SBException {
        List<String> list = new ArrayList<>();
        // One string per distinct well and interpretation pair that has a LOC row for this
        // standard, formatted as "well (description)" and ordered by well name and then
        // description.
        String sql = "SELECT DISTINCT w.well_name, i.descrip FROM " + db.DBTableName("LOC") + " l, " + db.DBTableName("WELLS")
                + " w, " + db.DBTableName("INTERP") + " i WHERE l.std_id=? AND w.well_id=l.well_id AND i.interp_id=l.interp_id"
                + " ORDER BY w.well_name, i.descrip";
        try (PreparedStatement ps = db.getDatabase().prepareStatement(sql)) {
            ps.setInt(1, stdID);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    list.add(rs.getString(1) + " (" + rs.getString(2) + ")");
                }
            }
        }
        return list;
    }

    @Override
    public void notifyObservers() {
        // Marks the object changed first, so every call notifies observers, whether or not a
        // change was flagged.
        setChanged();
        super.notifyObservers();
    }

    @Override
    public String toString() {
        return name;
    }

    /** Makes a standard from its header values and events (stored when db is connected). */
    static CompositeStandard create(SBdb db, String name, double minAge, double maxAge, double topCSU, double baseCSU,
            boolean ageScale, List<CompositeStandardEvent.Builder> events, Audit audit, int parentSchID,
            CompositeStandard parent) throws SQLException, util.SBException, util.SBPermissionException, util.InvalidFieldException {
        CompositeStandard s = new CompositeStandard(db, name);
        if (audit != null) {
            // The audit is set before update, so update keeps the given creator and creation date.
            s.audit = audit;
        }
        // An empty list, so own() does not try to load events for a standard that has no id yet.
        s.events = new ArrayList<>();
        s.update(name, minAge, maxAge, topCSU, baseCSU, ageScale, events, parentSchID, parent);
        return s;
    }

    /** Orders by name. */
    @Override
    public int compareTo(CompositeStandard o) {
        // String.valueOf turns a null name into "null", so names are compared case-insensitively
        // without a null check.
        return String.valueOf(name).compareToIgnoreCase(String.valueOf(o.name));
    }

    /** The standard's event of an event and type (with inherited, the parent's too), or null. */
    public CompositeStandardEvent getEvent(int evID, EventType type, boolean inherited) {
        // With inherited, the search covers the merged list, where own events replace the
        // parent's; excluded events are never found.
        for (CompositeStandardEvent e : inherited ? getEvents(true) : getEvents(false)) {
            if (e.getEvID() == evID && e.getType() == type) {
                return e;
            }
        }
        return null;
    }

    public CompositeStandardEvent getEvent(int evID, EventType type) {
        return getEvent(evID, type, false);
    }

    /** Whether the standard holds an event (of any type). */
    public boolean hasEvent(int evID) {
        // Always searches the inherited list too.
        for (CompositeStandardEvent e : getEvents(true)) {
            if (e.getEvID() == evID) {
                return true;
            }
        }
        return false;
    }

    /** Whether the standard holds the builder's event and type, other than the event being edited. */
    public boolean hasEvent(CompositeStandardEvent.Builder b, CompositeStandardEvent editing) {
        // Searches own visible events only. The event being edited is skipped by identity, so
        // editing it in place does not count as a duplicate.
        for (CompositeStandardEvent e : getEvents(false)) {
            if (e != editing && b.matches(e)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the builder's position keeps top above base: a top may not lie below the base of
     * the same event, nor a base above its top.
     */
    public boolean checkCSU(CompositeStandardEvent.Builder b) {
        // Compares only with own visible events of the same event id; a builder without an event
        // always passes. CSU grows with age, so a TOP at 45 against a BASE of the same event at 40
        // is refused.
        for (CompositeStandardEvent e : getEvents(false)) {
            if (b.getEvent() == null || e.getEvID() != b.getEvent().getEvID()) {
                continue;
            }
            if (b.getType() == EventType.TOP && e.getType() == EventType.BASE && b.getCSU() > e.getCSU()) {
                return false;
            }
            if (b.getType() == EventType.BASE && e.getType() == EventType.TOP && b.getCSU() < e.getCSU()) {
                return false;
            }
        }
        return true;
    }

    /** Adds own events. */
    public void addEvents(List<CompositeStandardEvent.Builder> builders)
            throws SQLException, util.InvalidFieldException, util.SBPermissionException {
        // Each event is inserted on its own, so a failure part way leaves the earlier ones added.
        for (CompositeStandardEvent.Builder b : builders) {
            addEvent(b);
        }
    }

    /** Changes an own event's position, range and confidence. */
    public void updateCsu(CompositeStandardEvent event, double csu, Double errPlus, Double errMinus,
            com.stratadata.model3.scheme.Confidence confidence)
            throws SQLException, util.SBException, util.InvalidFieldException, util.SBPermissionException {
        // The position is not passed through checkCSU here; the permission check happens in
        // storeEvent.
        if (!own().contains(event)) {
            throw new util.SBException("Event " + event + " is not an event of " + name + ".");
        }
        CompositeStandardEvent.Builder b = CompositeStandardEvent.Builder.copyOf(event).csu(csu).errPlus(errPlus).errMinus(errMinus)
                .confidence(confidence);
        storeEvent(event, b);
    }

    public void updateEventComment(CompositeStandardEvent event, String comment)
            throws SQLException, util.SBException, util.InvalidFieldException, util.SBPermissionException {
        storeEvent(event, CompositeStandardEvent.Builder.copyOf(event).comment(comment));
    }

    private void storeEvent(CompositeStandardEvent event, CompositeStandardEvent.Builder b) throws SQLException, util.SBPermissionException {
        checkPermission();
        // Keeps the creator and creation date, and stamps the current user and time as the
        // modifier.
        b.audit = new Audit(event.getAudit().getCreator(), event.getAudit().getCreated(), db.getUserID(), new Date());
        event.set(b);
        if (db.isConnected()) {
            // A missing confidence is stored as 0.
            InterpSql.update(db, "CMPSTDEV", InterpSql.cols("csu", "err_plus", "err_minus", "confidence", "comments", "modifier", "modified"),
                    new Object[]{event.getCSU(), event.getErrPlus(), event.getErrMinus(),
                        event.getConfidence() == null ? 0 : event.getConfidence().ordinal(), event.getComments(), db.getUserID(), new Date()},
                    InterpSql.cols("std_id", "ev_id", "ev_type"), stdID, event.getEvID(), String.valueOf(event.getType().getChar()));
        }
        // Re-sorted because the position may have changed.
        own().sort(new EventCompareCSU(true));
        setChanged();
    }

    @Override
    public String getAclType() {
        // The access-control type and id that identify this standard; stdID is 0 until it is
        // stored.
        return "CMPSTD";
    }

    @Override
    public int getAclID() {
        return stdID;
    }

    @Override
    public SBdb getAclDatabase() {
        return db;
    }
}
