package util.gridreader;

import util.FilePathUtils;

/**
 * Reads a grid file cell by cell: {@link #nextRow()} moves to the next row, then
 * {@link #getNextCell()} gives its cells in turn ("" for a blank cell) and null after the last.
 * .xls and .xlsx files are read through {@link XLSGridReader}, anything else as delimited text.
 */
public abstract class GridReader {

    /**
     * @param path the file
     * @param sheetName for spreadsheets, the sheet to read; null for the first
     * @return a reader positioned before the first row
     */
    public static GridReader getGridReader(String path, String sheetName) throws GridReaderException {
        // Checked by file extension only. sheetName is ignored for text files.
        if (FilePathUtils.isFileExtension(path, "xls", "xlsx")) {
            XLSGridReader r = new XLSGridReader(path);
            if (sheetName != null) {
                r.setSheet(sheetName);
            }
            return r;
        }
        // The delimiter is guessed from the first line.
        return new CSVGridReader(path, null);
    }

    /** @return true when there is another row, which becomes the current one */
    public abstract boolean nextRow() throws GridReaderException;

    /**
     * @param formatted for spreadsheets, whether numbers and dates are given as the sheet shows
     * them (true) or as plain values (false, e.g. "1203.5")
     * @return the next cell of the current row, "" when blank, null after the last cell
     */
    public abstract String getNextCell(boolean formatted) throws GridReaderException;

    /** @return the next cell of the current row as the sheet shows it, null after the last */
    public String getNextCell() throws GridReaderException {
        // Defaults to the form the sheet shows, not the plain value.
        return getNextCell(true);
    }

    /** Goes back to before the first row. */
    public abstract void rewind() throws GridReaderException;

    /** Releases the file. */
    public abstract void close();
}
