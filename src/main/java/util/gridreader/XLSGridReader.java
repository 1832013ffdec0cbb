package util.gridreader;

public class XLSGridReader {
}
