package com.stratadata.model3;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import model3.SBdb;

/**
 * The database-wide preferences of the open database (table DBPREF), held in memory: loaded
 * when a database is connected, changed by the program as it stores them.
 */
public class SystemPreferences {

    private static final Logger LOGGER = Logger.getLogger(SystemPreferences.class.getName());

    /** Preference: sample depths are the tops of the samples (else the bases). */
    public static final String USE_SAMPLE_TOPS = "sampletops";

    /**
     * One instance for the whole program; it holds the preferences of the database loaded last.
     */
    private static final SystemPreferences INSTANCE = new SystemPreferences();

    private final Map<String, String> prefs = new HashMap<>();

    private SystemPreferences() {
    }

    public static SystemPreferences getInstance() {
        return INSTANCE;
    }

    /** Reads all preferences of the database. */
    public synchronized void load(SBdb db) {
        // Cleared first so keys of a database loaded before do not remain; if the read fails, the
        // map is left empty or partly filled and defaults apply.
        prefs.clear();
        try (Statement stmt = db.getDatabase().createStatement();
                ResultSet rs = stmt.executeQuery("SELECT pref_key, pref_value FROM " + db.DBTableName("DBPREF"))) {
            while (rs.next()) {
                prefs.put(rs.getString(1), rs.getString(2));
            }
        } catch (SQLException ex) {
            LOGGER.log(Level.WARNING, "Can't read database preferences", ex);
        }
    }

    public synchronized String getPreference(String key) {
        return prefs.get(key);
    }

    public synchronized boolean getBooleanPreference(String key, boolean defaultValue) {
        String s = prefs.get(key);
        // A missing or empty value gives the default; any text other than "true" (in any case)
        // gives false.
        return s == null || s.isEmpty() ? defaultValue : Boolean.parseBoolean(s);
    }

    /**
     * Changes only the value held in memory.
     */
    public synchronized void setPreference(String key, String value) {
        prefs.put(key, value);
    }

    public synchronized void setPreference(String key, boolean value) {
        prefs.put(key, Boolean.toString(value));
    }

    /** @return whether sample depths are the tops of the samples */
    public boolean useSampleTops() {
        return getBooleanPreference(USE_SAMPLE_TOPS, false);
    }
}
