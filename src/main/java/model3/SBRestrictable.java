package model3;

import com.stratadata.model3.user.Userdef;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Set;
import util.SBException;
import util.SBPermissionException;

/**
 * A database object whose access can be restricted. Its access mode (ACM) and its list of
 * users (ACL) are kept by the data model in tables ACM and ACL, keyed by the object's kind and
 * id; an implementing class gives those and its data model.
 * <p>
 * Access modes: 0 public read/write, 128 public read-only, 512 restricted read-only,
 * 1024 restricted read/write; bit 2 marks the object hidden.
 */
public interface SBRestrictable {

    int ACM_PUBLIC_RW = 0;
    int ACM_HIDDEN = 2;
    int ACM_PUBLIC_RO = 128;
    int ACM_RESTRICTED_RO = 512;
    int ACM_RESTRICTED_RW = 1024;

    /** @return the kind of object, its table name (e.g. "WELLS") */
    String getAclType();

    /** @return the object's id */
    int getAclID();

    /** @return the data model the object belongs to, or null */
    SBdb getAclDatabase();

    /**
     * @param levelOnly true for the level alone (0, 128, 512 or 1024), false with the hidden bit
     * @return the access mode
     */
    default int getAcm(boolean levelOnly) {
        // With no data model the object counts as public read/write (0), so every check below
        // treats it as open.
        SBdb db = getAclDatabase();
        int acm = db == null ? 0 : db.getAcmValue(getAclType(), getAclID());
        // Clearing the hidden bit leaves the level: 514 (restricted read-only and hidden) gives
        // 512.
        return levelOnly ? acm & ~ACM_HIDDEN : acm;
    }

    /** @return whether the object is locked (any read-only level) */
    default boolean isReadOnly() throws SBException {
        int level = getAcm(true);
        // Restricted read/write (1024) is not read-only here, even for a user outside its list.
        return level == ACM_PUBLIC_RO || level == ACM_RESTRICTED_RO;
    }

    default boolean isHidden() {
        return (getAcm(false) & ACM_HIDDEN) != 0;
    }

    /** @return whether the object may be hidden (SQL Server row security) */
    default boolean isHideable() {
        return false;
    }

    /** @return whether the restricted levels are offered */
    default boolean isRestrictable() {
        return true;
    }

    /** @return the name of the object's icon */
    default String getIconString() {
        // Every level but public read/write shows the locked icon, restricted read/write included.
        return getAcm(true) == ACM_PUBLIC_RW ? "unlocked" : "locked";
    }

    /**
     * @return whether the current user of db may change the object: the user may write at all,
     * and the object is public read/write, or restricted read/write with the user in its list
     * (a super user may always write)
     */
    default boolean canWrite(SBdb db, Object context) throws java.sql.SQLException {
        // A user who may not write data at all is refused whatever the object's level.
        if (!canWrite(db)) {
            return false;
        }
        switch (getAcm(true)) {
            case ACM_PUBLIC_RW:
                return true;
            case ACM_RESTRICTED_RW:
                // A super user passes without being in the list.
                return Userdef.isSuperUser(db.getUser().getPriv())
                        || db.isInAcl(getAclType(), getAclID(), db.getUserID());
            // Both read-only levels, and any value not listed above, refuse writing.
            default:
                return false;
        }
    }

    /**
     * @return whether the current user may change the object's access: a super user, or a key
     * user who is in its list (or any key user while it is public read/write)
     */
    default boolean canRestrict(SBdb db, Object context) {
        Userdef user = db.getUser();
        // With no user, or a read-only user, nobody may change access.
        if (user == null || user.isReadOnly()) {
            return false;
        }
        if (Userdef.isSuperUser(user.getPriv())) {
            return true;
        }
        if (!Userdef.isKeyUser(user.getPriv())) {
            return false;
        }
        // A key user in the list may change access even while the object is locked.
        return getAcm(true) == ACM_PUBLIC_RW || db.isInAcl(getAclType(), getAclID(), user.getUsrID());
    }

    /** @return the users in the object's list */
    default Collection<Userdef> getAcl(SBdb db) throws SQLException {
        return db.getAcl(getAclType(), getAclID());
    }

    /**
     * Stores the object's list of users (null or empty for none) for the access mode; only a
     * user who may restrict the object may do so.
     */
    default void setAcl(SBdb db, Set<Userdef> acl, int perm) throws SQLException, SBPermissionException {
        // The check runs before anything is stored, so a refused call changes nothing.
        if (!canRestrict(db, null)) {
            throw new SBPermissionException(getDeniedReason(db, toString(), false));
        }
        db.storeAcl(getAclType(), getAclID(), acl);
    }

    /**
     * Stores the object's access mode; only a user who may restrict the object may do so.
     */
    default void updateAcm(SBdb db, Object context, int perm) throws SQLException, SBPermissionException {
        // The check runs before the mode is stored, so a refused call leaves the old mode in
        // place.
        if (!canRestrict(db, null)) {
            throw new SBPermissionException(getDeniedReason(db, toString(), false));
        }
        db.storeAcm(getAclType(), getAclID(), perm);
    }

    /**
     * @param what the kind of object, for the message
     * @param read true when reading was refused, false for changing
     */
    default String getDeniedReason(SBdb db, String what, boolean read) {
        // The general message is used when the user may not write data at all.
        if (!canWrite(db)) {
            return getDeniedReason(read);
        }
        return "This " + what + " is " + (getAcm(true) == ACM_PUBLIC_RW ? "restricted" : "locked")
                + ": you do not have permission to " + (read ? "view" : "change") + " it.";
    }

    /**
     * @return whether the current user of db may change data at all (a workspace always may)
     */
    static boolean canWrite(SBdb db) {
        if (db == null) {
            return false;
        }
        // A workspace that is not connected allows writing even without a user.
        if (!db.isConnected() && db.isWorkspace()) {
            return true;
        }
        Userdef user = db.getUser();
        // Only a standard user privilege may write; no user means no writing.
        return user != null && Userdef.isStandardUser(user.getPriv());
    }

    /**
     * @return the message for a user who may not change (or read) data
     */
    static String getDeniedReason(boolean read) {
        return read ? "You do not have permission to view this data."
                : "You have read-only access: you do not have permission to change data.";
    }
}
