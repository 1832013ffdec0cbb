package model3;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The last values a user chose (files, folders, options), kept per user and keyword in table
 * LASTVAL. Values of a model without a connection (a workspace) are not kept. Methods taking a
 * Windows and a Unix keyword use the one of the platform the program runs on. The try... methods
 * log a database error instead of throwing it.
 */
public class Lastval {

    private static final Logger LOGGER = Logger.getLogger(Lastval.class.getName());

    private Lastval() {
    }

    private static boolean isWindows() {
        // Compared without regard to case. Any platform whose name does not start with "windows"
        // uses the Unix keyword.
        return System.getProperty("os.name", "").toLowerCase().startsWith("windows");
    }

    private static String platformKey(String winKey, String unixKey) {
        return isWindows() ? winKey : unixKey;
    }

    private static String wellKey(int wellID, String key) {
        // For example, key "dir" with well 12 gives "dir_12".
        return key + "_" + wellID;
    }

    private static boolean stored(SBdb db) {
        // A null model or one without a connection is a workspace. Reads then give "" and writes
        // do nothing.
        return db != null && db.isConnected();
    }

    /** @return the stored value, "" when there is none */
    public static String getString(SBdb db, String key) throws SQLException {
        if (!stored(db)) {
            return "";
        }
        try (PreparedStatement ps = db.getDatabase().prepareStatement("SELECT val FROM " + db.DBTableName("LASTVAL")
                + " WHERE user_id=? AND keyword=?")) {
            // Values are kept per logged-in user, so each user sees only their own.
            ps.setInt(1, db.getUserID());
            ps.setString(2, key);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    String s = rs.getString(1);
                    // A stored NULL reads as "".
                    return s == null ? "" : s;
                }
            }
        }
        return "";
    }

    /** @return the stored value of the platform's keyword, "" when there is none */
    public static String getString(SBdb db, String winKey, String unixKey) throws SQLException {
        return getString(db, platformKey(winKey, unixKey));
    }

    public static void putString(SBdb db, String key, String value) throws SQLException {
        if (!stored(db)) {
            return;
        }
        // Replacing is done as delete, then insert, without a commit; tryPutString commits. A null
        // value only removes the keyword.
        delete(db, key);
        if (value == null) {
            return;
        }
        try (PreparedStatement ps = db.getDatabase().prepareStatement("INSERT INTO " + db.DBTableName("LASTVAL")
                + " (user_id, keyword, val) VALUES (?,?,?)")) {
            ps.setInt(1, db.getUserID());
            ps.setString(2, key);
            ps.setString(3, value);
            ps.executeUpdate();
        }
    }

    public static void putString(SBdb db, String winKey, String unixKey, String value) throws SQLException {
        putString(db, platformKey(winKey, unixKey), value);
    }

    /** @return the stored number, 0 when there is none or it is not a number */
    public static int getInt(SBdb db, String key) throws SQLException {
        return getInt(db, key, 0);
    }

    /** @return the stored number, def when there is none or it is not a number */
    public static int getInt(SBdb db, String key, int def) throws SQLException {
        // Trimmed so that surrounding spaces do not stop the number from parsing.
        String s = getString(db, key).trim();
        if (s.isEmpty()) {
            return def;
        }
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException ex) {
            return def;
        }
    }

    public static void putInt(SBdb db, String key, int value) throws SQLException {
        putString(db, key, Integer.toString(value));
    }

    /** @return the stored character, '\0' when there is none */
    public static char getChar(SBdb db, String key) throws SQLException {
        String s = getString(db, key);
        // Only the first character is kept, matching the single character putChar stores.
        return s.isEmpty() ? '\0' : s.charAt(0);
    }

    public static void putChar(SBdb db, String key, char value) throws SQLException {
        putString(db, key, String.valueOf(value));
    }

    /** Removes a stored value. */
    public static void delete(SBdb db, String key) throws SQLException {
        if (!stored(db)) {
            return;
        }
        try (PreparedStatement ps = db.getDatabase().prepareStatement("DELETE FROM " + db.DBTableName("LASTVAL")
                + " WHERE user_id=? AND keyword=?")) {
            ps.setInt(1, db.getUserID());
            ps.setString(2, key);
            ps.executeUpdate();
        }
    }

    /** Removes the stored values whose keyword starts with prefix. */
    public static void deleteLike(SBdb db, String prefix) throws SQLException {
        if (!stored(db)) {
            return;
        }
        // Escapes the LIKE wildcards so the prefix matches literally. For example, "a_b" becomes
        // "a\_b%". The backslash is doubled first so the escapes added after it are not doubled
        // again.
        String pattern = prefix.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
        try (PreparedStatement ps = db.getDatabase().prepareStatement("DELETE FROM " + db.DBTableName("LASTVAL")
                + " WHERE user_id=? AND keyword LIKE ? ESCAPE '\\'")) {
            ps.setInt(1, db.getUserID());
            ps.setString(2, pattern);
            ps.executeUpdate();
        }
    }

    /** @return the stored value, "" when there is none or on a database error */
    public static String tryGetString(SBdb db, String key) {
        try {
            return getString(db, key);
        } catch (SQLException ex) {
            LOGGER.log(Level.WARNING, "Can't read last value " + key, ex);
            return "";
        }
    }

    public static String tryGetString(SBdb db, String winKey, String unixKey) {
        return tryGetString(db, platformKey(winKey, unixKey));
    }

    /** @return the stored value for a well */
    public static String tryGetString(SBdb db, int wellID, String key) {
        return tryGetString(db, wellKey(wellID, key));
    }

    /** Stores a value and commits it; a database error is only logged. */
    public static void tryPutString(SBdb db, String key, String value) {
        try {
            putString(db, key, value);
            // Commits only with a connection, since otherwise putString wrote nothing.
            if (stored(db)) {
                db.commit();
            }
        } catch (SQLException ex) {
            LOGGER.log(Level.WARNING, "Can't store last value " + key, ex);
        }
    }

    public static void tryPutString(SBdb db, String winKey, String unixKey, String value) {
        tryPutString(db, platformKey(winKey, unixKey), value);
    }

    /** Stores a value for a well and commits it. */
    public static void tryPutString(SBdb db, int wellID, String key, String value) {
        tryPutString(db, wellKey(wellID, key), value);
    }
}
