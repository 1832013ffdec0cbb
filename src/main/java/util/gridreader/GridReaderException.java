package util.gridreader;

public class GridReaderException extends Exception {

    public GridReaderException(String message) {
        super(message);
    }
}
