package util.gridreader;

public class TableRow {
}
