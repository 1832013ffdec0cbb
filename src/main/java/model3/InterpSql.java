/*
 * Builds and runs parameterised INSERT, UPDATE, DELETE and COUNT statements from column-name
 * arrays, and converts values between JDBC and the model's types. Table names go through
 * db.DBTableName. Column names are joined into the SQL, while values go through bind(), which
 * turns a plain Date into a Timestamp and a Character into a one-character String before
 * setObject. Each statement is closed by try-with-resources, and none of these methods commits.
 */
package model3;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;

/**
 * Small JDBC helpers shared by the interpretation model classes. Values are always passed as
 * parameters.
 */
final class InterpSql {

    /**
     * Only static helpers; no instances.
     */
    private InterpSql() {
    }

    /** Inserts a row and answers the generated key (0 when the table has none). */
    static int insert(SBdb db, String table, String[] cols, Object... vals) throws SQLException {
        // For cols {"a","b"} this builds "INSERT INTO T (a,b) VALUES (?,?)"; vals must match cols
        // in count and order because bind works by position.
        StringBuilder sql = new StringBuilder("INSERT INTO ").append(db.DBTableName(table)).append(" (");
        StringBuilder q = new StringBuilder();
        for (int i = 0; i < cols.length; i++) {
            sql.append(i > 0 ? "," : "").append(cols[i]);
            q.append(i > 0 ? ",?" : "?");
        }
        sql.append(") VALUES (").append(q).append(")");
        // The driver is asked for generated keys, and only the first column of the first key row
        // is returned.
        try (PreparedStatement ps = db.getDatabase().prepareStatement(sql.toString(), Statement.RETURN_GENERATED_KEYS)) {
            bind(ps, vals);
            ps.executeUpdate();
            try (ResultSet rs = ps.getGeneratedKeys()) {
                return rs.next() ? rs.getInt(1) : 0;
            }
        }
    }

    /** Updates the columns of the rows whose key columns equal the key values. */
    static int update(SBdb db, String table, String[] cols, Object[] vals, String[] keyCols, Object... keyVals) throws SQLException {
        StringBuilder sql = new StringBuilder("UPDATE ").append(db.DBTableName(table)).append(" SET ");
        for (int i = 0; i < cols.length; i++) {
            sql.append(i > 0 ? "," : "").append(cols[i]).append("=?");
        }
        sql.append(where(keyCols));
        // SET placeholders come before the WHERE ones, so the values are bound first and the key
        // values after them.
        Object[] all = new Object[vals.length + keyVals.length];
        System.arraycopy(vals, 0, all, 0, vals.length);
        System.arraycopy(keyVals, 0, all, vals.length, keyVals.length);
        return execute(db, sql.toString(), all);
    }

    /** Deletes the rows whose key columns equal the key values. */
    static int delete(SBdb db, String table, String[] keyCols, Object... keyVals) throws SQLException {
        return execute(db, "DELETE FROM " + db.DBTableName(table) + where(keyCols), keyVals);
    }

    static int execute(SBdb db, String sql, Object... vals) throws SQLException {
        try (PreparedStatement ps = db.getDatabase().prepareStatement(sql)) {
            bind(ps, vals);
            return ps.executeUpdate();
        }
    }

    /** Counts the rows that a "SELECT COUNT(*) ..." query answers. */
    static int count(SBdb db, String sql, Object... vals) throws SQLException {
        try (PreparedStatement ps = db.getDatabase().prepareStatement(sql)) {
            bind(ps, vals);
            try (ResultSet rs = ps.executeQuery()) {
                // Answers the first column of the first row, or 0 when no row comes back.
                return rs.next() ? rs.getInt(1) : 0;
            }
        }
    }

    /**
     * Varargs lets callers write a column list inline.
     */
    static String[] cols(String... cols) {
        return cols;
    }

    static Timestamp now() {
        return new Timestamp(System.currentTimeMillis());
    }

    static Date date(Timestamp t) {
        return t == null ? null : new Date(t.getTime());
    }

    static Integer rgb(java.awt.Color c) {
        // Stores the packed ARGB int, alpha included.
        return c == null ? null : c.getRGB();
    }

    static java.awt.Color colour(ResultSet rs, String col) throws SQLException {
        int v = rs.getInt(col);
        // getInt gives 0 for SQL NULL, so wasNull separates "no colour" from a stored 0; the true
        // flag keeps alpha, reversing rgb().
        return rs.wasNull() ? null : new java.awt.Color(v, true);
    }

    static Double getDouble(ResultSet rs, String col) throws SQLException {
        double v = rs.getDouble(col);
        // As with colour(), wasNull turns SQL NULL into null instead of 0.0.
        return rs.wasNull() ? null : v;
    }

    private static String where(String[] keyCols) {
        StringBuilder sb = new StringBuilder(" WHERE ");
        for (int i = 0; i < keyCols.length; i++) {
            // For {"well_id","interp_id"} this gives " WHERE well_id=? AND interp_id=?".
            sb.append(i > 0 ? " AND " : "").append(keyCols[i]).append("=?");
        }
        return sb.toString();
    }

    static void bind(PreparedStatement ps, Object... vals) throws SQLException {
        for (int i = 0; i < vals.length; i++) {
            Object v = vals[i];
            // Timestamp is a subclass of Date, so it is excluded to pass it as is; other Dates are
            // wrapped so the driver receives a SQL timestamp.
            if (v instanceof Date d && !(v instanceof Timestamp)) {
                v = new Timestamp(d.getTime());
            } else if (v instanceof Character c) {
                v = String.valueOf(c);
            }
            ps.setObject(i + 1, v);
        }
    }
}
