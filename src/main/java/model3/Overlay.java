/*
 * Keeps a taxon overlay in memory as three grids of the same size: species ids, a copy of them as
 * last read or written, and a per-cell selection. Overlays are listed from the OVERLAY table.
 * Their cells are read from OVERLAY_MBR by reload and written back by storeMap, which insert and
 * update call after writing the overlay's own row. Unsaved edits show as differences between the
 * first two grids, and edits mark the Observable as changed.
 */
package model3;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import util.SBPermissionException;

/**
 * A taxon overlay: a grid of cells, each holding a taxon (by species id, 0 for empty), with a
 * selection of cells. Stored in tables OVERLAY and OVERLAY_MBR; the grid is written with
 * {@link #storeMap()}.
 */
public class Overlay extends Observable {

    private final SBdb db;
    private int id;
    private String name;
    private String descrip;
    private int rows;
    private int cols;
    private boolean maximiseText;
    private boolean useCodes;
    private boolean showImages;
    /**
     * Working grid of species ids, rows by cols; 0 marks an empty cell, and only positive ids are
     * written.
     */
    private int[][] map;
    /**
     * Grid as last read or written; mapChanged compares map against it, so it must keep the same
     * size as map.
     */
    private int[][] storedMap;
    /**
     * Per-cell selection, not stored; each resize or reload replaces it with an all-false grid.
     */
    private boolean[][] selection;

    /** A new overlay (not stored until added to the database). */
    public Overlay(SBdb db, String name, String descrip, int rows, int cols, boolean maximiseText, boolean useCodes) {
        this.db = db;
        this.name = name;
        this.descrip = descrip;
        this.rows = rows;
        this.cols = cols;
        this.maximiseText = maximiseText;
        this.useCodes = useCodes;
        this.map = new int[rows][cols];
        this.storedMap = new int[rows][cols];
        this.selection = new boolean[rows][cols];
    }

    private Overlay(SBdb db, ResultSet rs) throws SQLException {
        this(db, rs.getString("name"), rs.getString("descrip"), rs.getInt("nrows"), rs.getInt("ncols"),
                rs.getBoolean("maximise"), rs.getBoolean("usecodes"));
        this.id = rs.getInt("overlay_id");
    }

    /** @return all overlays of the database, in name order (their grids are read by {@link #load()}) */
    public static List<Overlay> getOverlays(SBdb db) throws SQLException {
        List<Overlay> list = new ArrayList<>();
        try (Statement stmt = db.getDatabase().createStatement();
                ResultSet rs = stmt.executeQuery("SELECT * FROM " + db.DBTableName("OVERLAY") + " ORDER BY name")) {
            while (rs.next()) {
                list.add(new Overlay(db, rs));
            }
        }
        return list;
    }

    /** @return the overlay with the name (ignoring case), or null */
    public static Overlay getOverlay(SBdb db, String name) throws SQLException {
        // Reads every overlay and then scans them, so each call costs a full table query; the
        // first match in name order wins.
        for (Overlay o : getOverlays(db)) {
            if (o.getName().equalsIgnoreCase(name)) {
                return o;
            }
        }
        return null;
    }

    /** Stores the new overlay with its grid. */
    public void insert() throws SQLException, SBPermissionException {
        if (!SBRestrictable.canWrite(db)) {
            throw new SBPermissionException(SBRestrictable.getDeniedReason(false));
        }
        try (PreparedStatement ps = db.getDatabase().prepareStatement("INSERT INTO " + db.DBTableName("OVERLAY")
                + " (name, descrip, nrows, ncols, maximise, usecodes) VALUES (?,?,?,?,?,?)", Statement.RETURN_GENERATED_KEYS)) {
            setFields(ps);
            ps.executeUpdate();
            // The generated overlay_id must be read before storeMap, because the cell rows are
            // keyed by it.
            try (ResultSet rs = ps.getGeneratedKeys()) {
                rs.next();
                id = rs.getInt(1);
            }
        }
        storeMap();
        db.updateAuditTrail("OVERLAY", new String[]{"INSERT " + name});
    }

    private void setFields(PreparedStatement ps) throws SQLException {
        ps.setString(1, name);
        ps.setString(2, descrip);
        ps.setInt(3, rows);
        ps.setInt(4, cols);
        ps.setBoolean(5, maximiseText);
        ps.setBoolean(6, useCodes);
    }

    /**
     * Changes the overlay's details and size; cells outside the new size are dropped.
     */
    public void update(String name, String descrip, int rows, int cols, boolean maximiseText, boolean useCodes)
            throws SQLException, SBPermissionException {
        if (!SBRestrictable.canWrite(db)) {
            throw new SBPermissionException(SBRestrictable.getDeniedReason(false));
        }
        this.name = name;
        this.descrip = descrip;
        this.maximiseText = maximiseText;
        this.useCodes = useCodes;
        // Resizing only when the size changed keeps unsaved cell edits, and both grids are trimmed
        // or padded alike so mapChanged still compares equal shapes.
        if (rows != this.rows || cols != this.cols) {
            map = resize(map, rows, cols);
            storedMap = resize(storedMap, rows, cols);
            // Cells of the old selection may no longer exist, so the selection is reset rather
            // than resized.
            selection = new boolean[rows][cols];
            this.rows = rows;
            this.cols = cols;
        }
        try (PreparedStatement ps = db.getDatabase().prepareStatement("UPDATE " + db.DBTableName("OVERLAY")
                + " SET name=?, descrip=?, nrows=?, ncols=?, maximise=?, usecodes=? WHERE overlay_id=?")) {
            setFields(ps);
            ps.setInt(7, id);
            ps.executeUpdate();
        }
        // Rewrites all cells, which also saves unsaved cell edits and drops cells cut off by a
        // smaller size.
        storeMap();
        // Marks the change but does not notify; observers hear of it when notifyObservers is
        // called.
        setChanged();
    }

    /**
     * Copies the overlap of the old and new sizes into a zero-filled grid: a 3x4 grid resized to
     * 2x5 keeps rows 0-1, columns 0-3, and column 4 is empty.
     */
    private static int[][] resize(int[][] m, int rows, int cols) {
        int[][] n = new int[rows][cols];
        for (int r = 0; r < Math.min(rows, m.length); r++) {
            for (int c = 0; c < Math.min(cols, m[r].length); c++) {
                n[r][c] = m[r][c];
            }
        }
        return n;
    }

    /** Reads the grid from the database. */
    public void load() throws SQLException {
        reload();
    }

    /** Reads the grid again from the database, dropping unsaved changes. */
    public void reload() throws SQLException {
        map = new int[rows][cols];
        // An overlay not yet inserted has id 0 and no stored cells, so it just gets an empty grid.
        if (id > 0) {
            try (PreparedStatement ps = db.getDatabase().prepareStatement("SELECT row_no, col_no, spec_id FROM "
                    + db.DBTableName("OVERLAY_MBR") + " WHERE overlay_id=?")) {
                ps.setInt(1, id);
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        int r = rs.getInt(1);
                        int c = rs.getInt(2);
                        // Stored cells beyond the current size are ignored instead of overflowing
                        // the array.
                        if (r < rows && c < cols) {
                            map[r][c] = rs.getInt(3);
                        }
                    }
                }
            }
        }
        // After reading, the working grid equals the stored one, so mapChanged answers false.
        storedMap = copy(map);
        selection = new boolean[rows][cols];
    }

    /** Writes the grid to the database. */
    public void storeMap() throws SQLException, util.SBPermissionException {
        // Writes by replacing: all cell rows of the overlay are deleted, then one row is inserted
        // per filled cell, so cells emptied since the last write disappear.
        try (PreparedStatement ps = db.getDatabase().prepareStatement("DELETE FROM " + db.DBTableName("OVERLAY_MBR")
                + " WHERE overlay_id=?")) {
            ps.setInt(1, id);
            ps.executeUpdate();
        }
        try (PreparedStatement ps = db.getDatabase().prepareStatement("INSERT INTO " + db.DBTableName("OVERLAY_MBR")
                + " (overlay_id, row_no, col_no, spec_id) VALUES (?,?,?,?)")) {
            for (int r = 0; r < rows; r++) {
                for (int c = 0; c < cols; c++) {
                    // Empty cells are not written; reload leaves absent cells at 0, so the round
                    // trip keeps them empty.
                    if (map[r][c] > 0) {
                        ps.setInt(1, id);
                        ps.setInt(2, r);
                        ps.setInt(3, c);
                        ps.setInt(4, map[r][c]);
                        ps.executeUpdate();
                    }
                }
            }
        }
        storedMap = copy(map);
    }

    /** @return whether the grid differs from the stored one */
    public boolean mapChanged() {
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                if (map[r][c] != storedMap[r][c]) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Clones each row, because cloning only the outer array would share the rows, and every edit
     * would then change both grids.
     */
    private static int[][] copy(int[][] m) {
        int[][] n = new int[m.length][];
        for (int r = 0; r < m.length; r++) {
            n[r] = m[r].clone();
        }
        return n;
    }

    public int getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescrip() {
        return descrip;
    }

    public int getRows() {
        return rows;
    }

    public int getCols() {
        return cols;
    }

    public boolean getMaximiseText() {
        return maximiseText;
    }

    public boolean useCodes() {
        return useCodes;
    }

    public boolean showImages() {
        return showImages;
    }

    public void setImages(boolean showImages) {
        this.showImages = showImages;
    }

    public int getSpecID(int row, int col) {
        return map[row][col];
    }

    /** @return the taxon in a cell, or null for an empty cell */
    public Taxon getTaxon(int row, int col) throws java.sql.SQLException {
        int specID = map[row][col];
        return specID > 0 ? db.getTaxon(specID) : null;
    }

    /** @return whether the taxon is somewhere in the grid */
    public boolean hasSpecID(int specID) {
        for (int[] row : map) {
            for (int s : row) {
                if (s == specID) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Puts a taxon (0 for none) in a cell. */
    public void setCell(int specID, int row, int col) {
        map[row][col] = specID;
        setChanged();
    }

    /**
     * @return whether every filled cell lies within the given size
     */
    public boolean checkCapacity(int rows, int cols) {
        for (int r = 0; r < this.rows; r++) {
            for (int c = 0; c < this.cols; c++) {
                // Tells whether a shrink would lose a taxon: a taxon at row 2 fails a size of 2
                // rows, since only rows 0 and 1 remain.
                if (map[r][c] > 0 && (r >= rows || c >= cols)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Packs the taxa, in their reading order, into the first cells: along the rows when byRow,
     * else down the columns.
     */
    public void autoArrange(boolean byRow) {
        // Collects the ids row by row, so the packed order follows the old reading order along
        // rows.
        List<Integer> ids = new ArrayList<>();
        for (int[] row : map) {
            for (int s : row) {
                if (s > 0) {
                    ids.add(s);
                }
            }
        }
        // The ids came from a grid of this same size, so there are never more than rows times cols
        // of them, and every index below fits.
        map = new int[rows][cols];
        for (int i = 0; i < ids.size(); i++) {
            // With 2 rows and 3 columns, the fourth taxon (i = 3) lands at row 1, column 0 when
            // packing by row, and at row 1, column 1 when packing by column.
            int r = byRow ? i / cols : i % rows;
            int c = byRow ? i % cols : i / rows;
            map[r][c] = ids.get(i);
        }
        setChanged();
    }

    public boolean getSelection(int row, int col) {
        return selection[row][col];
    }

    public void setSelection(int row, int col, boolean selected) {
        selection[row][col] = selected;
    }

    public void clearSelection() {
        selection = new boolean[rows][cols];
    }

    /** Empties the selected cells. */
    public void clearSelected() {
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                if (selection[r][c]) {
                    map[r][c] = 0;
                }
            }
        }
        setChanged();
    }

    public boolean[][] getSelectionArrayCopy() {
        // Gives a deep copy, so the caller may change it without touching this overlay's
        // selection.
        boolean[][] copy = new boolean[rows][];
        for (int r = 0; r < rows; r++) {
            copy[r] = selection[r].clone();
        }
        return copy;
    }

    public void setSelectionArray(boolean[][] selection) {
        // The given array may be of any size: it is copied into a fresh rows by cols grid, cut to
        // fit and padded with false.
        boolean[][] s = new boolean[rows][cols];
        for (int r = 0; r < Math.min(rows, selection.length); r++) {
            System.arraycopy(selection[r], 0, s[r], 0, Math.min(cols, selection[r].length));
        }
        this.selection = s;
    }

    @Override
    public void notifyObservers() {
        // Observable notifies only after setChanged, so setting it here makes every call reach the
        // observers, whether or not anything was edited.
        setChanged();
        super.notifyObservers();
    }

    @Override
    public String toString() {
        return name;
    }
}
