package util.gridwriter;

public enum CellDataFormat {
}
