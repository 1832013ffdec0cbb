package util;

public class TextWriter {
}
