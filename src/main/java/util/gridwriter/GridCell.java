package util.gridwriter;

public class GridCell {
}
