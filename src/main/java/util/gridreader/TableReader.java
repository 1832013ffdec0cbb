package util.gridreader;

public class TableReader {
}
