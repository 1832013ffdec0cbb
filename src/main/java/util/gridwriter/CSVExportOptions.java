package util.gridwriter;

public class CSVExportOptions {
}
