package model3;

import com.stratadata.model3.user.User;
import com.stratadata.model3.user.UserService;
import com.stratadata.model3.user.Userdef;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Optional;

/**
 * Who created and last modified a record, and when (user ids as in USERDEF).
 */
public class Audit {

    private final int creator;
    private final Date created;
    private final int modifier;
    private final Date modified;

    /** A record created now, by nobody yet known. */
    public Audit() {
        // User id 0 means no user; the methods below treat ids of 0 or less as none.
        this(0, new Date(), 0, null);
    }

    public Audit(int creator, Date created, int modifier, Date modified) {
        this.creator = creator;
        this.created = created;
        this.modifier = modifier;
        this.modified = modified;
    }

    /**
     * The audit of a record copied from a source model (a workspace) into db: the users are
     * replaced by their linked database users, or by db's current user when they have no link.
     */
    public Audit(SBdb db, SBdb source, Audit audit) throws SQLException {
        this(mapUser(db, source, audit.creator), audit.created, mapUser(db, source, audit.modifier), audit.modified);
    }

    /** A source model's user as db's user: its linked user, else the user of its abbreviation, else db's current user. */
    static int mapUser(SBdb db, SBdb source, int userID) throws SQLException {
        // Zero and negative ids mean no user and are kept as they are.
        if (userID <= 0) {
            return userID;
        }
        // A record already in db keeps its ids.
        if (source == null || source == db) {
            return userID;
        }
        Userdef user = source.getUser(userID);
        // The link comes first, then a user of db with the same abbreviation, then db's current
        // user, so every real id maps to a user of db.
        if (user != null && user.getLink() != null) {
            return user.getLink().getUsrID();
        }
        if (user != null) {
            Userdef dbUser = db.getUser(user.getAbr());
            if (dbUser != null) {
                return dbUser.getUsrID();
            }
        }
        return db.getUserID();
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

    /** @return the later of the creation and modification dates */
    public Date getUpdated() {
        // A null modification date gives the creation date, which may itself be null.
        if (modified == null || (created != null && created.after(modified))) {
            return created;
        }
        return modified;
    }

    /** @return the last modifier (or the creator when never modified) */
    public Optional<User> getModifier(UserService userService) {
        // Falls back to the creator when there is no modifier.
        int id = modifier > 0 ? modifier : creator;
        return id > 0 ? userService.findUserByID(id) : Optional.empty();
    }

    /** @return the creator */
    public Optional<User> getCreator(UserService userService) {
        return creator > 0 ? userService.findUserByID(creator) : Optional.empty();
    }

    /**
     * @param full true for date and time, false for the date only
     * @return e.g. "Created: ABC 01/02/2020, Modified: XYZ 03/04/2021"
     */
    public String toString(SBdb db, boolean full) {
        // SimpleDateFormat is not thread-safe, so one is made for each call.
        SimpleDateFormat fmt = new SimpleDateFormat(full ? "dd/MM/yyyy HH:mm" : "dd/MM/yyyy");
        StringBuilder sb = new StringBuilder();
        sb.append("Created: ").append(abr(db, creator));
        if (created != null) {
            sb.append(' ').append(fmt.format(created));
        }
        // The modified part appears when either a modifier or a date is known, and an unknown user
        // shows as empty.
        if (modified != null || modifier > 0) {
            sb.append(", Modified: ").append(abr(db, modifier));
            if (modified != null) {
                sb.append(' ').append(fmt.format(modified));
            }
        }
        return sb.toString();
    }

    private static String abr(SBdb db, int userID) {
        if (userID <= 0 || db == null) {
            return "";
        }
        try {
            Userdef user = db.getUser(userID);
            // A user not found, or a failed lookup, shows the numeric id.
            return user == null ? Integer.toString(userID) : user.getAbr();
        } catch (SQLException ex) {
            return Integer.toString(userID);
        }
    }

    @Override
    public String toString() {
        // Without a database no user is looked up, so the names are empty: "Created:  01/02/2020".
        return toString(null, false);
    }
}
