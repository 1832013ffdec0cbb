package model3;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import util.SBException;
import util.SBPermissionException;

/**
 * Shared part of a well's depth-ordered lists kept in one table keyed by well_id (cored
 * intervals, casing points, seismic markers): reading, adding, deleting, copying into another
 * database's well, and taking the rows of a master table matched by well code.
 *
 * @param <T> the item type
 */
public abstract class WellDataList<T> extends WeakObservable {

    protected final SBdb sbdb;
    protected final int wellID;
    protected final List<T> list = new ArrayList<>();

    protected WellDataList(SBdb sbdb, int wellID) {
        this.sbdb = sbdb;
        this.wellID = wellID;
    }

    /** Table of the rows. */
    protected abstract String table();

    /** Columns written besides well_id, comma separated. */
    protected abstract String columns();

    /** Column ordering the rows. */
    protected abstract String orderBy();

    protected abstract T read(ResultSet rs) throws SQLException;

    /** Sets the parameters of columns(), from index 2 on. */
    protected abstract void bind(PreparedStatement ps, T item) throws SQLException;

    /** The row key of a stored item, 0 when it has none. */
    protected abstract int keyOf(T item);

    protected abstract void setKey(T item, int key);

    /** Key column, or null when rows are matched by their values. */
    protected abstract String keyColumn();

    /** Same values (for master comparison). */
    protected abstract boolean sameData(T a, T b);

    protected abstract double depthOf(T item);

    public void load() throws SQLException {
        list.clear();
        // With no well in the database the list stays empty. insert and rewrite likewise write
        // nothing, so add and delete then change only the list in memory.
        if (!Well.inDb(sbdb)) {
            return;
        }
        list.addAll(readRows(sbdb, table(), "well_id", wellID));
    }

    private List<T> readRows(SBdb db, String tab, String keyCol, Object key) throws SQLException {
        List<T> rows = new ArrayList<>();
        // Rows come back in orderBy() order, for the well and for the master alike;
        // updateFromMaster compares the two lists index by index and relies on this.
        String sql = "SELECT * FROM " + db.DBTableName(tab) + " WHERE " + keyCol + "=? ORDER BY " + orderBy();
        try (PreparedStatement ps = db.getDatabase().prepareStatement(sql)) {
            ps.setObject(1, key);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    rows.add(read(rs));
                }
            }
        }
        return rows;
    }

    public List<T> getList() {
        return list;
    }

    public int getSize() {
        return list.size();
    }

    public T get(int i) {
        return list.get(i);
    }

    /** Adds an item and writes its row, keeping depth order. */
    public void add(T item) throws SQLException, SBException {
        // The row is written first, so a failing insert leaves the list untouched. The sort then
        // restores depth order.
        insert(wellID, item, sbdb);
        list.add(item);
        list.sort((a, b) -> Double.compare(depthOf(a), depthOf(b)));
    }

    private void insert(int toWell, T item, SBdb db) throws SQLException {
        if (!Well.inDb(db)) {
            return;
        }
        String cols = columns();
        // One placeholder for well_id plus one per column. For example, columns "top,base,descr"
        // give n=3 and "VALUES (?,?,?,?)".
        int n = cols.split(",").length;
        String sql = "INSERT INTO " + db.DBTableName(table()) + " (well_id," + cols + ") VALUES (?" + ",?".repeat(n) + ")";
        boolean keyed = keyColumn() != null;
        // On keyed tables the generated key is asked for by the upper-cased key column name.
        try (PreparedStatement ps = keyed ? db.getDatabase().prepareStatement(sql, new String[]{keyColumn().toUpperCase()})
                : db.getDatabase().prepareStatement(sql)) {
            ps.setInt(1, toWell);
            bind(ps, item);
            ps.executeUpdate();
            // Only a row in the list's own database gives the item its key. A copy written into
            // another database leaves the item's key unchanged.
            if (keyed && db == sbdb) {
                try (ResultSet rs = ps.getGeneratedKeys()) {
                    if (rs.next()) {
                        setKey(item, rs.getInt(1));
                    }
                }
            }
        }
    }

    /** Deletes items and their rows. */
    public void delete(List<T> items) throws SQLException {
        for (T item : items) {
            // Keyed rows are deleted one at a time by their key.
            if (keyColumn() != null && Well.inDb(sbdb)) {
                String sql = "DELETE FROM " + sbdb.DBTableName(table()) + " WHERE " + keyColumn() + "=?";
                try (PreparedStatement ps = sbdb.getDatabase().prepareStatement(sql)) {
                    ps.setInt(1, keyOf(item));
                    ps.executeUpdate();
                }
            }
            // Removal from the list goes by the item's equals.
            list.remove(item);
        }
        // Unkeyed rows cannot be told apart. So all the well's rows are rewritten from the items
        // that remain.
        if (keyColumn() == null) {
            rewrite(sbdb, wellID);
        }
    }

    /**
     * Deletes every row of the well, then inserts the whole list. There is no commit here; of the
     * callers shown, only store(int) commits.
     */
    private void rewrite(SBdb db, int toWell) throws SQLException {
        if (!Well.inDb(db)) {
            return;
        }
        String sql = "DELETE FROM " + db.DBTableName(table()) + " WHERE well_id=?";
        try (PreparedStatement ps = db.getDatabase().prepareStatement(sql)) {
            ps.setInt(1, toWell);
            ps.executeUpdate();
        }
        for (T item : list) {
            insert(toWell, item, db);
        }
    }

    /**
     * Writes this (workspace) list over the rows of the linked database well; the target database
     * is the link's when this list belongs to a workspace well.
     */
    public void store(SBdb target, int toWell) throws SQLException {
        // Does not commit; committing the target is left to the caller.
        rewrite(target, toWell);
    }

    /** Writes this list over the rows of well toWell in the list's own database. */
    public void store(int toWell) throws SQLException {
        rewrite(sbdb, toWell);
        sbdb.commit();
    }

    /** Replaces the list by the master table's rows of the well code (TABLE_MASTER.well_code). */
    public void loadFromView(SBdb source, String wellCode) throws SQLException {
        // The master table is the list's table with "_MASTER", matched by well_code, not well_id.
        // The rows are read before the list is cleared, so a failing read keeps the current list.
        List<T> rows = readRows(source, table() + "_MASTER", "well_code", wellCode);
        list.clear();
        list.addAll(rows);
        rewrite(sbdb, wellID);
    }

    /**
     * Brings the list in line with the master table: an empty list takes the master rows; a
     * non-empty one is left as it is. Answers false when the master has rows that differ from the
     * list's, true otherwise.
     */
    public boolean updateFromMaster(int wellID, String wellCode) throws SQLException, SBException, SBPermissionException {
        // With no master table there is nothing to differ from, so the answer is true.
        if (!com.stratadata.model3.well.WellHeader.hasMaster(sbdb, table() + "_MASTER")) {
            return true;
        }
        List<T> master = readRows(sbdb, table() + "_MASTER", "well_code", wellCode);
        if (master.isEmpty()) {
            return true;
        }
        if (list.isEmpty()) {
            list.addAll(master);
            // The rows are written for the wellID argument, which shadows the field.
            rewrite(sbdb, wellID);
            return true;
        }
        // When the row counts differ, the answer is false and the list is left as it is.
        if (master.size() != list.size()) {
            return false;
        }
        for (int i = 0; i < master.size(); i++) {
            if (!sameData(master.get(i), list.get(i))) {
                return false;
            }
        }
        return true;
    }
}
