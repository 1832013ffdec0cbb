package util.gridwriter;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid built row by row, as rows of cell values; a formatted cell is held as a
 * {@link GridCell}. A default format ({@link #setFormat}) applies to cells appended while set.
 */
public class GridBuilder implements IGridBuilder {

    /**
     * Each entry is a plain value or a GridCell. GridSheet edits these rows directly.
     */
    protected final List<List<Object>> rows = new ArrayList<>();
    private CellFormat format = null;

    @Override
    public void addRow() {
        rows.add(new ArrayList<>());
    }

    @Override
    public void addRow(Object... cells) {
        addRow();
        append(cells);
    }

    /**
     * Appending before any addRow starts a first row.
     */
    protected List<Object> currentRow() {
        if (rows.isEmpty()) {
            addRow();
        }
        return rows.get(rows.size() - 1);
    }

    @Override
    public void append(Object... cells) {
        // A null array appends one null cell.
        if (cells == null) {
            append((Object) null);
            return;
        }
        // An empty array still appends one empty cell, so append() adds one cell, not zero.
        if (cells.length == 0) {
            currentRow().add(wrap(null, format));
            return;
        }
        for (Object c : cells) {
            currentRow().add(wrap(c, format));
        }
    }

    @Override
    public void append(Object cell) {
        currentRow().add(wrap(cell, format));
    }

    @Override
    public void appendEmpty(int count) {
        for (int i = 0; i < count; i++) {
            currentRow().add(wrap(null, format));
        }
    }

    @Override
    public void appendFormatted(CellFormat cellFormat, Object... cells) {
        // Only the given format applies. A null cellFormat leaves the cells unformatted, even
        // while a default format is set.
        for (Object c : cells) {
            currentRow().add(wrap(c, cellFormat));
        }
    }

    @Override
    public void appendFormatted(CellFormat cellFormat, Object cell) {
        currentRow().add(wrap(cell, cellFormat));
    }

    /** Appends text cells with a format. */
    public void append(CellFormat cellFormat, String... cells) {
        // The cast spreads the strings as separate cells rather than appending the array as one
        // cell.
        appendFormatted(cellFormat, (Object[]) cells);
    }

    /** Appends a text cell made by String.format from a pattern and arguments. */
    public void appendString(String pattern, Object... args) {
        // Follows String.format rules. A bad pattern throws IllegalFormatException.
        append((Object) String.format(pattern, args));
    }

    private static Object wrap(Object value, CellFormat f) {
        // A GridCell keeps its own format and is not wrapped again.
        if (f == null || value instanceof GridCell) {
            return value;
        }
        return new GridCell(value, f);
    }

    /** Sets a format for the cells appended from now on. */
    public void setFormat(CellFormat format) {
        this.format = format;
    }

    /** Appends unformatted cells from now on. */
    public void clearFormat() {
        this.format = null;
    }

    /** @return the number of columns of the widest row */
    public int countColumns() {
        int n = 0;
        for (List<Object> r : rows) {
            n = Math.max(n, r.size());
        }
        return n;
    }

    /** @return the rows, each as long as the widest, short rows padded with null */
    public Object[][] getObjectArray() {
        int cols = countColumns();
        Object[][] a = new Object[rows.size()][cols];
        for (int i = 0; i < rows.size(); i++) {
            List<Object> r = rows.get(i);
            // Cells past a row's end stay null.
            for (int j = 0; j < r.size(); j++) {
                a[i][j] = r.get(j);
            }
        }
        return a;
    }

    /** @return as {@link #getObjectArray()} */
    public Object[][] getDataArray() {
        return getObjectArray();
    }
}
