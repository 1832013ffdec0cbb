package model3;

import java.util.Date;

/**
 * A row of a well's interpretation data (one table row per item, keyed by an id column), with
 * who changed it and when.
 */
abstract class InterpRow {

    protected int id;
    protected int creator;
    protected Date created;
    protected int modifier;
    protected Date modified;

    /** Table of this kind of item. */
    abstract String table();

    /** Id column of the table. */
    abstract String idColumn();

    /** Stored columns besides well_id, interp_id, the id and the audit columns. */
    abstract String[] columns();

    /** Values of columns(), in order. */
    abstract Object[] values();

    /** Whether the table has creator/created columns. */
    boolean hasCreator() {
        // Subclasses whose table has no creator or created columns override this to answer false,
        // as Intcom does.
        return true;
    }

    /** Abbreviation (or name) of a user; "" for no user, the error text when it cannot be read. */
    static String userName(SBdb db, int userID, boolean abr) {
        // An id of 0 or below means no user. A null database also gives "".
        if (userID <= 0 || db == null) {
            return "";
        }
        try {
            com.stratadata.model3.user.Userdef u = db.getUser(userID);
            return u == null ? "" : abr ? u.getAbr() : u.getName();
        } catch (java.sql.SQLException e) {
            // The error text is returned in place of a name, so a display shows the failure
            // instead of throwing.
            return e.getMessage();
        }
    }

    /** The record's audit. */
    public Audit getAudit() {
        // A new Audit is built on each call from the current fields.
        return new Audit(creator, created, modifier, modified);
    }

    public int getID() {
        return id;
    }

    public int getCreator() {
        return creator;
    }

    public Date getCreated() {
        return created;
    }

    public int getModifier() {
        return modifier;
    }

    public Date getModified() {
        return modified;
    }
}
