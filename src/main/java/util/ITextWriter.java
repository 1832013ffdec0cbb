package util;

public interface ITextWriter {
}
