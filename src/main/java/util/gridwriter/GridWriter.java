package util.gridwriter;

public class GridWriter {
}
