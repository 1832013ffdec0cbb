package util.gridwriter;

public class GridBuilder {
}
