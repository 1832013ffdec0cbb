package util.gridwriter;

/**
 * Builds a grid row by row: {@link #addRow()} starts a row, append adds cells to its end.
 */
public interface IGridBuilder {

    /** Starts a new row. */
    void addRow();

    /** Starts a new row holding the given cells. */
    void addRow(Object... cells);

    /** Appends cells to the current row (one empty cell when called with none). */
    void append(Object... cells);

    /** Appends a cell. */
    void append(Object cell);

    /** Appends empty cells. */
    void appendEmpty(int count);

    /** Appends cells with a format. */
    void appendFormatted(CellFormat format, Object... cells);

    /** Appends a cell with a format. */
    void appendFormatted(CellFormat format, Object cell);
}
