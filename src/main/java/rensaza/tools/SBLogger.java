package rensaza.tools;

import com.stratadata.model3.user.Userdef;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.SQLException;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Filter;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import rensaza.userconnect.SbugsSession;

import model3.Lastval;

import org.apache.commons.lang3.StringUtils;
import org.geotools.factory.CommonFactoryFinder;
import org.geotools.renderer.lite.StreamingRenderer;
import org.geotools.util.logging.Logging;

/**
 * Configures java.util.logging for the application: rotating per-user log files, a level
 * preference, and quieter GeoTools loggers.
 */
public class SBLogger {

    public static final String FORMATTER_FORMAT = "[%1$tc] [%3$s] %4$s: %5$s%6$s%n";
    /**
     * Maximum number of (rotated) files the logger should generate
     */
    private static final int MAX_FILE_COUNT = 20;
    /**
     * Maximum file size (bytes) after which the logger will rotate to a new log file
     */
    private static final int FILE_SIZE_LIMIT = 2_000_000;
    /**
     * Preference key for the log level to use
     */
    public static final String PREF_LOG_LEVEL = "LOGLEVEL";
    /**
     * Preference key for the directory to store logs
     */
    public static final String PREF_LOG_PATH = "LOGPATH";
    /**
     * Level that the log will write messages to the output
     */
    private static Level LOG_LEVEL = Level.WARNING;
    /**
     * Path where logs are written to
     */
    private static String LOG_PATH;

    public enum LogStoreDefault{
        SBUGS_FOLDER("StrataBugs directory"),
        USER_HOME("User's home directory");

        private final String descr;

        LogStoreDefault(String descr){
            this.descr = descr;
        }

        /**
         * SBUGS_FOLDER and any other constant use the relative "logs" directory, which resolves
         * against the working directory.
         */
        public String getPath() {
            switch(this){
                case USER_HOME -> {return System.getProperty("user.home") + File.separatorChar + "StrataBugs_Log";}
                default -> {return "logs";}
            }
        }

        @Override
        public String toString() {
            return descr;
        }
    }

    /**
     * Order matters here. The path is set from the database default first, then overridden by the
     * user preference. The file handler is created before the level is applied, because
     * setLoggingLevel only touches FileHandlers that already exist.
     */
    public static void setup() throws SQLException {

        setGlobalLoggingLevel(Level.CONFIG);
        setConsoleHandlerLoggingLevel(Level.CONFIG);

        // For the case this is the first time the user has opened StrataBugs, we don't
        // have a preference for the store path, so try to use the default.
        setLogPathFromSystemDefault();

        // If we have a preference, we prefer that setting.
        String userLogPathPref = Lastval.getString(SbugsSession.getDb(), PREF_LOG_PATH);
        if (!StringUtils.isBlank(userLogPathPref)) {
            LOG_PATH = userLogPathPref; 
        }

        try {
            setFileHandler();
        } catch (IOException ioe) {
            System.out.println("Could not create directory for logging: " + ioe.getMessage());
            System.out.println("Using console output instead.");
            // if we don't have permission to write to the named files for some reason,
            // we'll output to console only
            LOG_LEVEL = Level.CONFIG;
            setLoggingLevel();
        }

        // apply the stored log level preference, if any
        String levelPref = Lastval.getString(SbugsSession.getDb(), PREF_LOG_LEVEL);
        if (!StringUtils.isBlank(levelPref)) {
            // Level.parse throws IllegalArgumentException on an unrecognised stored value.
            LOG_LEVEL = Level.parse(levelPref);
        }

        setLoggingLevel();


        /* Quieten GeoTools warnings about failing to find a factory during rendering */
        Logger gt = Logging.getLogger("org.geotools.util.factory");
        gt.setLevel(Level.WARNING);
        // Forces factory initialization now, so its logging goes through the level set just above.
        CommonFactoryFinder.getFilterFactory();  //force initialization

        Logger gtRenderer = Logging.getLogger(org.geotools.renderer.lite.StreamingRenderer.class);
        gtRenderer.setLevel(Level.WARNING);
        gtRenderer.setFilter(new Filter() {
            @Override
            public boolean isLoggable(LogRecord record) {

                // Drops StreamingRenderer records caused by an interrupted render.
                if (record.getThrown() != null && record.getThrown() instanceof InterruptedException) {
                    return false;
                }
                return true;
            }
        });

        // prime the renderer instance
        StreamingRenderer sr = new StreamingRenderer();
        // Paints with all-null arguments just to initialise the renderer early.
        sr.paint((Graphics2D) null, (Rectangle) null, (AffineTransform) null);
    }

    public static void setGlobalLoggingLevel(Level level) {
        Logger globalLogger = Logger.getLogger("");
        globalLogger.setLevel(level);
    }

    /**
     * This method will set every ConsoleHandler of the global logger to FINE.
     *
     * @param level
     */
    public static void setConsoleHandlerLoggingLevel(Level level) {

        // The level argument is ignored. Console handlers are always set to FINE.
        Logger globalLogger = Logger.getLogger("");
        for (Handler handler : globalLogger.getHandlers()) {
            if (handler instanceof ConsoleHandler) {
                handler.setLevel(Level.FINE);
            }
        }
    }

    /**
     * Reads the database-wide default location, stored as an enum name. A blank or unknown value
     * gives SBUGS_FOLDER.
     */
    public static LogStoreDefault getSystemDefaultLogPath() throws SQLException {
        LogStoreDefault defaultLocation = LogStoreDefault.SBUGS_FOLDER;
        String logStoreDefaultString = SbugsSession.getDb().getDatabasePref(PREF_LOG_PATH);
        if (!StringUtils.isBlank(logStoreDefaultString)) {
            try {
                defaultLocation = LogStoreDefault.valueOf(logStoreDefaultString); 
            } catch (IllegalArgumentException e) {
                // unrecognised value, keep the default location
            }
        }
        return defaultLocation;
    }

    private static void setLogPathFromSystemDefault() throws SQLException {
        LogStoreDefault defaultLocation = getSystemDefaultLogPath();
        LOG_PATH = defaultLocation.getPath();
    }

    private static void setLoggingLevel() {

        Logger globalLogger = Logger.getLogger("");
        for (Handler handler : globalLogger.getHandlers()) {
            if (handler instanceof FileHandler) {
                handler.setLevel(LOG_LEVEL);
            }
        }
    }

    /**
     * Save a preference for the logging level and set the logging level of the
     * file logger.
     * <p>
     * If the level string is blank, no logging level is set and no preference
     * updated. If the new level is the same as the currently set level, nothing
     * is changed.
     *
     * @param levelString Level to set
     * @throws SQLException
     */
    public static void setLogLevel(String levelString) throws SQLException {
        if (StringUtils.isBlank(levelString)) {
            return;
        }

        Level parsedLevel = Level.parse(levelString);

        // Both sides compare by identity. Level.parse returns the standard Level constants for
        // known names, so an unchanged level skips the work and the preference write.
        if (LOG_LEVEL != parsedLevel) {
            LOG_LEVEL = parsedLevel;
            setLoggingLevel();
            Lastval.putString(SbugsSession.getDb(), PREF_LOG_LEVEL, levelString);
        }
    }

    /**
     * Get the current logging level, as applied to the File Handler
     *
     * @return
     */
    public static Level getLogLevel() {
        return LOG_LEVEL;
    }

    /**
     * Begin writing log files to the given directory.
     * <p>
     * If the directory is null, revert to the default.
     * <p>
     * Updates the preference with the new directory path, if supplied. If null, the preference is
     * set to an empty string.
     *
     * @param directory
     * @throws java.sql.SQLException
     * @throws java.io.IOException   if we cannot get to this directory for writing new files
     */
    public static void setLogDirectory(File directory) throws SQLException, IOException {

        String oldPath = LOG_PATH;
        if (directory != null) {
            LOG_PATH = directory.getAbsolutePath();
        } else {
            setLogPathFromSystemDefault();
        }

        // A new handler is only built when the resolved path changes. If that fails, LOG_PATH is
        // restored and the existing handler is left as it was.
        if (!oldPath.equals(LOG_PATH)) {
            try {
                setFileHandler();
            } catch (IOException ioe) {
                LOG_PATH = oldPath;
                throw ioe;
            }
        }

        // An empty string is stored for null, so the next setup falls back to the system default.
        Lastval.putString(SbugsSession.getDb(), PREF_LOG_PATH, directory != null ? directory.getAbsolutePath() : "");
    }

    private static void setFileHandler() throws IOException {

        Userdef user = SbugsSession.getDb().getUser();

        // one log subdirectory per user
        Path pathToLogs = Paths.get(LOG_PATH + File.separatorChar + user.getAbr());

        File loggingDirectory = new File(pathToLogs.toString());

        if (!loggingDirectory.exists()) {
            System.out.println("Creating logging directory " + pathToLogs.toString());
            Files.createDirectories(pathToLogs);
        }

        // "%g" is the rotation generation. With up to 20 files of about 2 MB each, disk use per
        // user stays near 40 MB. Append mode keeps earlier logs across restarts.
        FileHandler handler = new FileHandler(pathToLogs.toString() + File.separatorChar + "sbugs_log_%g.log", FILE_SIZE_LIMIT, MAX_FILE_COUNT, true);

        Logger.getLogger(SBLogger.class.getName()).log(Level.CONFIG, "Setting log path to: {0}", pathToLogs.toString());

        Formatter simpleFormatter = new SimpleFormatter();

        handler.setFormatter(simpleFormatter);

        Logger globalLogger = Logger.getLogger("");
        // The new handler is created before the old FileHandlers are closed and removed. If
        // creation fails, logging keeps going to the old files.
        for (Handler existingHandler : globalLogger.getHandlers()) {
            if (existingHandler instanceof FileHandler) {
                existingHandler.close();
                globalLogger.removeHandler(existingHandler);
            }
        }

        globalLogger.addHandler(handler);
    }

    public static void setDefaultLoggingLocation(LogStoreDefault logStoreDefault) throws SQLException {
        SbugsSession.getDb().putDatabasePref(SBLogger.PREF_LOG_PATH,logStoreDefault.name());
    }
}
