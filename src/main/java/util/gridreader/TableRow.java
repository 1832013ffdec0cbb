package util.gridreader;

import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.List;

/**
 * A row of a {@link TableData}: its cells as text, and as numbers read with the table's number
 * format.
 */
public class TableRow {

    private final List<String> cells;
    private final TableData table;

    TableRow(TableData table, List<String> cells) {
        this.table = table;
        this.cells = cells;
    }

    /** @return the cell text, null beyond the end of the row */
    public String get(int column) {
        // A negative column also gives null.
        return column >= 0 && column < cells.size() ? cells.get(column) : null;
    }

    public String get(Integer column) {
        // A null column throws NullPointerException when unboxed.
        return get(column.intValue());
    }

    /** @return the number of cells */
    public int size() {
        return cells.size();
    }

    /** @return the cell as a number, or null when blank or not a number */
    public Double getDouble(int column) {
        String s = get(column);
        if (s == null || s.trim().isEmpty()) {
            return null;
        }
        s = s.trim();
        NumberFormat nf = table.getNumberFormat();
        if (nf != null) {
            // NumberFormat.parse stops at the first character it cannot use. The whole trimmed
            // text must be used up, so "12abc" gives null, not 12.
            ParsePosition pos = new ParsePosition(0);
            Number n = nf.parse(s, pos);
            return n != null && pos.getIndex() == s.length() ? n.doubleValue() : null;
        }
        try {
            // Java number syntax, e.g. "1e3" and "NaN" are accepted, and a comma separator is not.
            return Double.valueOf(s);
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    public Double getDouble(Integer column) {
        return getDouble(column.intValue());
    }

    /** @return the cell as a number, or null when blank or not a number */
    public Float getFloat(int column) {
        // Narrowed from double, so precision beyond float is lost.
        Double d = getDouble(column);
        return d == null ? null : d.floatValue();
    }

    public Float getFloat(Integer column) {
        return getFloat(column.intValue());
    }
}
