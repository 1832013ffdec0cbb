package util.gridwriter;

public class XLSGridWriter {
}
