package util.gridreader;

/**
 * Thrown when a grid file (CSV or spreadsheet) cannot be read.
 */
public class GridReaderException extends Exception {

    public GridReaderException(String message) {
        super(message);
    }

    /**
     * Keeps the I/O or POI failure as the cause.
     */
    public GridReaderException(String message, Throwable cause) {
        super(message, cause);
    }
}
