package util.gridwriter;

public interface IGridBuilder {
}
