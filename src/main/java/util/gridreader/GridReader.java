package util.gridreader;

public class GridReader {
}
