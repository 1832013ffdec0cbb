package rensaza.uiutil.audit;

import com.stratadata.model3.user.Userdef;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import rensaza.userconnect.SbugsSession;

import model3.SBdb;

/**
 * The text of an item's audit trail (who created and last modified it, and when).
 */
public class AuditUiUtilities {

    private static final Logger LOGGER = Logger.getLogger(AuditUiUtilities.class.getName());
    /**
     * Four-digit year and 24-hour time in the default time zone, e.g. "12-Mar-2024 14:05".
     */
    private static final String DATE_FORMAT = "dd-MMM-yyyy HH:mm";

    /**
     * How a user is named in the audit text.
     */
    public enum UserNameFormat {
        /** The user's ID (abbreviation) */
        ABR,
        /** The user's full name */
        FULL
    }

    private AuditUiUtilities() {
    }

    /**
     * @return the user of the session's database with the ID, named in the format; empty for no
     * user (ID 0 or less) and the ID itself for a user not found
     */
    public static String getUserName(int userID, UserNameFormat format) {
        SBdb db = SbugsSession.getDb();
        // No user or no open database gives empty text rather than an error.
        if (userID <= 0 || db == null) {
            return "";
        }
        try {
            Userdef user = db.getUser(userID);
            if (user != null) {
                return format == UserNameFormat.FULL ? user.getName() : user.getAbr();
            }
        } catch (SQLException sql) {
            // A read error is logged, and the ID is shown as for a user not found.
            LOGGER.log(Level.WARNING, "Error reading user " + userID, sql);
        }
        return Integer.toString(userID);
    }

    /**
     * @return e.g. "12-Mar-2024 10:15 by JS"; the date alone without a user, the user alone
     * without a date, empty without both
     */
    public static String getAuditString(String user, Date date) {
        // A new SimpleDateFormat each call, since one instance can't be shared between threads.
        String dateString = date == null ? "" : new SimpleDateFormat(DATE_FORMAT).format(date);
        boolean hasUser = user != null && !user.isEmpty();
        if (dateString.isEmpty()) {
            return hasUser ? "by " + user : "";
        }
        return hasUser ? dateString + " by " + user : dateString;
    }
}
