package util.gridwriter;

public class CellFormat {
}
