package util.gridwriter;

public class GridBook {
}
