package util.exception;

import java.util.logging.Logger;

/**
 * Keeps the SQL statement most recently set by the model, so an error report can show it. With
 * show-SQL on (the -showSql flag), each statement set is also written to the log.
 */
public class SqlCache {

    private static final Logger log = Logger.getLogger(SqlCache.class.getName());
    private static boolean showSql = false;
    private static String sql = "";

    private SqlCache() {
    }

    public static void setShowSql(boolean show) {
        showSql = show;
    }

    public static boolean isShowSql() {
        return showSql;
    }

    /** Caches a statement; "" clears the cache. */
    public static synchronized void setSql(String statement) {
        sql = statement == null ? "" : statement;
        if (showSql && !sql.isEmpty()) {
            log.info(sql);
        }
    }

    public static synchronized String getSql() {
        return sql;
    }
}
