package util.gridreader;

public class TableData {
}
