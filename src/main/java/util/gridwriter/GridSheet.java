package util.gridwriter;

public class GridSheet {
}
