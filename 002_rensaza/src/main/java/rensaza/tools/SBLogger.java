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
 * Initialization class for the logging system.  Includes the FORMATTER_FORMAT String, a 
 * SimpleFormatter format for the logging output.
 */
public class SBLogger 
{
  /**
   * SimpleFormatter arguments: 1 date, 3 logger name, 4 level, 5 message, 6 thrown trace.
   */
  public static final String FORMATTER_FORMAT = "[%1$tc] [%3$s] %4$s: %5$s%6$s%n";
  /**
   * File handler rotation keeps up to 20 files of FILE_SIZE_LIMIT bytes each.
   */
  private static final int MAX_FILE_COUNT = 20;
  public static final String PREF_LOG_LEVEL = "LOGLEVEL";
  public static final String PREF_LOG_PATH = "LOGPATH";
  
  private  static final int FILE_SIZE_LIMIT = 2000000; // bytes
  private static Level LOG_LEVEL = Level.WARNING;
  private static String LOG_PATH;
  
  /**
   * Where the log directory goes when the user has no path of their own; the name() is what is
   * stored in the database.
   */
  public static enum LogStoreDefault {
    SBUGS_FOLDER("StrataBugs directory"),
    USER_HOME("User's home directory");
    private final String descr;
    
    private LogStoreDefault(String descr) {
      this.descr = descr;
    }
    
    public String getPath() {
      String path;
      switch (this) {
        case USER_HOME:
          path = System.getProperty("user.home") + File.separatorChar + "StrataBugs_Log";
          break;
        default:
          // Relative path, so it resolves against the process working directory.
          path = "logs";
      }
      return path;
    }
    
    @Override
    public String toString() {
      return descr;
    }
  }
	

	
  /**
   * Sets up the logging levels, the log directory and the file handler.
   * @throws SQLException 
   */
  public static void setup() throws SQLException 
  {
    // Root logger at CONFIG lets CONFIG records reach the handlers; each handler then filters by
    // its own level.
    setGlobalLoggingLevel(Level.CONFIG);
    setConsoleHandlerLoggingLevel(Level.CONFIG);

    // The system default comes first; a non-blank user preference overrides it.
    setLogPathFromSystemDefault();
    String userLogPathPref = Lastval.getString(SbugsSession.getDb(), PREF_LOG_PATH);
    if (!StringUtils.isBlank(userLogPathPref)) {
      LOG_PATH = userLogPathPref;
    }
    try {
      // Any earlier FileHandler on the root logger is replaced only when this succeeds.
      setFileHandler();
    } catch (IOException ioe) {
      // couldn't create Logging directory in the given location
      // fall back to console output
      System.out.println("Could not create directory for logging: " + ioe.getMessage());
      System.out.println("Using console output instead.");
      // Applied only to FileHandlers, so it has no effect if none was added.
      LOG_LEVEL = Level.CONFIG;
      setLoggingLevel();
    }
    
    String levelPref  = Lastval.getString(SbugsSession.getDb(), PREF_LOG_LEVEL);
    if (!StringUtils.isBlank(levelPref)) {
      // Level.parse throws IllegalArgumentException on an unknown name, which ends setup here.
      LOG_LEVEL = Level.parse(levelPref);
    }
    setLoggingLevel();
    
    //lower the logging for the geotools stuff
    Logger gt = Logging.getLogger("org.geotools.util.factory");
    gt.setLevel(Level.WARNING);
    //load the filter factory up front
    CommonFactoryFinder.getFilterFactory();
    
    //keep InterruptedExceptions from the renderer out of the log
    Logger gtRenderer = Logging.getLogger(StreamingRenderer.class);
    gtRenderer.setLevel(Level.WARNING);
    gtRenderer.setFilter(new Filter() {
		@Override
		public boolean isLoggable(LogRecord record) {
			// Dropped so that cancelled renders leave no entries in the log.
			if (record.getThrown() != null && record.getThrown() instanceof InterruptedException) {
				return false;
			}
			return true;
		}
    });
    
    //render once without a target so the renderer is initialised early
    StreamingRenderer sr = new StreamingRenderer();
    // The null arguments are passed only to initialise the renderer early.
    sr.paint((Graphics2D) null, (Rectangle) null, (AffineTransform) null);
  }
  
  public static void setGlobalLoggingLevel(Level level) {
    Logger globalLogger = Logger.getLogger("");
    
    globalLogger.setLevel(level);    
  }
  
  public static void setConsoleHandlerLoggingLevel(Level level) 
  {
    Logger globalLogger = Logger.getLogger("");
    Handler[] handlers = globalLogger.getHandlers();
    for (Handler handler : handlers) {
      if (handler instanceof ConsoleHandler) {
        // A null level falls back to FINE.
        handler.setLevel(level != null ? level : Level.FINE);
      }
    }

  }
  
  public static LogStoreDefault getSystemDefaultLogPath() throws SQLException {    
    LogStoreDefault defaultLocation = LogStoreDefault.SBUGS_FOLDER;
    // A database-wide preference, stored as a LogStoreDefault name, under the same key as the
    // per-user path.
    String logStoreDefaultString = SbugsSession.getDb().getDatabasePref(PREF_LOG_PATH);
    if (!StringUtils.isBlank(logStoreDefaultString)) {
      try {
        defaultLocation = LogStoreDefault.valueOf(logStoreDefaultString);
      }
      catch (IllegalArgumentException iae) {
        //bad value in database, just return the default
      }
    }
    //check if writable, if not, use fallback
    if (!Files.isWritable((new File(defaultLocation.getPath())).toPath())) {
      defaultLocation = LogStoreDefault.USER_HOME;
    }
    return defaultLocation;
  }
  
  private static void setLogPathFromSystemDefault() throws SQLException {     
    LogStoreDefault defaultLocation = getSystemDefaultLogPath();
    LOG_PATH = defaultLocation.getPath();
  }
    
  /**
   * Applies {@link #LOG_LEVEL} (WARNING by default) to the file handlers of the root logger.
   * The logging level constants, from highest to lowest value:
   * 
   *     SEVERE (highest value)
   *     WARNING
   *     INFO
   *     CONFIG
   *     FINE
   *     FINER
   *     FINEST
   *     ALL (lowest value)
   * 
   */
  private static void setLoggingLevel() {
    Logger globalLogger = Logger.getLogger("");

    Handler[] handlers = globalLogger.getHandlers();
    for (Handler handler : handlers) {
        if (handler instanceof FileHandler) { 
          handler.setLevel(LOG_LEVEL);
        }
    }
  }
  
  public static void setLogLevel(String levelString) throws SQLException {
    if (StringUtils.isBlank(levelString)) {
      return;
    }
    Level parsedLevel = Level.parse(levelString);
    // Compares by identity, which works because Level.parse returns the standard constants for
    // their names.
    if (LOG_LEVEL != parsedLevel) {
      LOG_LEVEL = parsedLevel;
      setLoggingLevel();
      // Saved only when the level actually changed.
      Lastval.putString(SbugsSession.getDb(), PREF_LOG_LEVEL, levelString);
    }
  }
  
  public static Level getLogLevel() {
    return LOG_LEVEL;
  }
  
  public static void setLogDirectory(File directory) throws SQLException, IOException {
    // Assumes LOG_PATH is already set, meaning setup has run; otherwise equals throws
    // NullPointerException.
    String oldPath = LOG_PATH; //save this so we can restore if error          
    if (directory != null) {
      LOG_PATH = directory.getAbsolutePath();
    }
    else {
      setLogPathFromSystemDefault();      
    }
    // The handler is rebuilt only when the resolved path differs from before.
    if (!oldPath.equals(LOG_PATH)) {
      try {
        setFileHandler();
      }
      catch (IOException ioe) {
        LOG_PATH = oldPath; //restore to previous if error
        throw ioe;
      }
    }
    //only set in database if successful
    Lastval.putString(SbugsSession.getDb(), PREF_LOG_PATH, directory != null ? directory.getAbsolutePath() : "");
  }
  
  
  
  private static void setFileHandler() throws IOException {
    Userdef user = SbugsSession.getDb().getUser();

// Each user has a different Log Path
// The path consists of LOG_PATH/user abbreviation
    Path pathToLogs = Paths.get(LOG_PATH + File.separatorChar + user.getAbr());
    File loggingDirectory = new File(pathToLogs.toString());

    // Make sure directory exists before trying to create file
    if (!loggingDirectory.exists())
    {
      System.out.println("Creating logging directory " + pathToLogs.toString());
      Files.createDirectories(pathToLogs);
    }
    
    // %g is the rotation index 0..19; append=true keeps earlier content.
    FileHandler handler = new FileHandler(pathToLogs.toString()
      + File.separatorChar + "sbugs_log_%g.log", FILE_SIZE_LIMIT,
      MAX_FILE_COUNT, true);

    // Logged before the swap, so this record goes to the old handlers.
    Logger.getLogger(SBLogger.class.getName()).log(Level.CONFIG, "Setting log path to: {0}", pathToLogs.toString());
    Formatter simpleFormatter = new SimpleFormatter();
    handler.setFormatter(simpleFormatter);
    
    Logger globalLogger = Logger.getLogger("");
    Handler[] handlers = globalLogger.getHandlers();
    // Closes the old FileHandlers so their lock files are released; the new one becomes the only
    // FileHandler.
    for (Handler existingHandler : handlers) {
        if (existingHandler instanceof FileHandler) { 
          existingHandler.close();
          globalLogger.removeHandler(existingHandler);
        }
    }
    globalLogger.addHandler(handler);
  }
  
  public static void setDefaultLoggingLocation(LogStoreDefault logStoreDefault) throws SQLException {
    SbugsSession.getDb().putDatabasePref(PREF_LOG_PATH, logStoreDefault.name());
  }
}
