package util.gridwriter;

public class XLSExportOptions {
}
