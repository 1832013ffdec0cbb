package util.gridwriter;

/**
 * A grid cell value with its format and an optional comment (written as a cell comment in
 * spreadsheets).
 */
public class GridCell {

    private Object value;
    private final CellFormat format;
    private final String comment;

    public GridCell(Object value, CellFormat format) {
        this(value, format, null);
    }

    public GridCell(Object value, CellFormat format, String comment) {
        this.value = value;
        this.format = format;
        this.comment = comment;
    }

    public Object getValue() {
        return value;
    }

    /**
     * Package-private so GridSheet can change a value in place and keep its format.
     */
    void setValue(Object value) {
        this.value = value;
    }

    public CellFormat getFormat() {
        return format;
    }

    public String getComment() {
        return comment;
    }

    /** @return the plain value of a cell that may or may not be a GridCell */
    public static Object valueOf(Object cell) {
        // Unwraps a GridCell. Any other value, null included, is returned as it is.
        return cell instanceof GridCell ? ((GridCell) cell).getValue() : cell;
    }

    @Override
    public String toString() {
        // null prints as "", matching a blank cell.
        return value == null ? "" : value.toString();
    }
}
