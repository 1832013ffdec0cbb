package util.exception;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Statement;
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
        // null is stored as "" so getSql never returns null.
        sql = statement == null ? "" : statement;
        if (showSql && !sql.isEmpty()) {
            log.info(sql);
        }
    }

    public static synchronized String getSql() {
        return sql;
    }

    /** The connection, caching each statement that it prepares or that its statements run. */
    public static Connection recording(Connection con) {
        return record(Connection.class, con);
    }

    private static <T> T record(Class<T> type, T target) {
        return type.cast(Proxy.newProxyInstance(SqlCache.class.getClassLoader(), new Class<?>[] {type}, (proxy, m, args) -> {
            // The SQL of any prepare*, execute* or addBatch call is cached before the call runs,
            // so a failing statement is the one reported.
            if (args != null && args.length > 0 && args[0] instanceof String statement
                    && (m.getName().startsWith("prepare") || m.getName().startsWith("execute") || m.getName().equals("addBatch"))) {
                setSql(statement);
            }
            Object result = invoke(m, target, args);
            // Statements from createStatement are wrapped too, so their execute calls are cached.
            // Prepared statements are not wrapped, since their SQL was cached on prepare.
            return m.getName().equals("createStatement") ? record(Statement.class, (Statement) result) : result;
        }));
    }

    private static Object invoke(Method m, Object target, Object[] args) throws Throwable {
        try {
            return m.invoke(target, args);
        } catch (InvocationTargetException e) {
            // Rethrows the underlying exception so callers see the SQLException itself, not the
            // reflection wrapper.
            throw e.getCause();
        }
    }
}
