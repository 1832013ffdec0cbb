package util.gridreader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import util.FilePathUtils;

/**
 * Reads a whole table from a CSV/text file (with the set delimiter) or from the first sheet of an
 * .xls/.xlsx workbook.
 */
public class TableReader {

    private Character delimiter = null;

    /** Sets the column delimiter of text files (by default a tab when the first line has one, else a comma). */
    public void setDelimiter(char delimiter) {
        this.delimiter = delimiter;
    }

    /** @return the table, its first row taken as the column headers */
    public TableData readTableData(File file) throws IOException, GridReaderException {
        List<List<String>> rows = readRows(file);
        // An empty file gives an empty header list, not null. Null is kept to mean "read without
        // headers".
        List<String> headers = rows.isEmpty() ? new ArrayList<>() : rows.remove(0);
        return new TableData(headers, rows);
    }

    /** @return the table with all rows as data; its headers are null */
    public TableData readTableDataWithoutHeaders(File file) throws IOException, GridReaderException {
        return new TableData(null, readRows(file));
    }

    private List<List<String>> readRows(File file) throws IOException, GridReaderException {
        // A missing file is reported as an IOException rather than a GridReaderException.
        if (!file.exists()) {
            throw new IOException("File not found: " + file.getPath());
        }
        // Spreadsheets always use their first sheet, and the delimiter applies only to text files.
        GridReader in = FilePathUtils.isFileExtension(file.getName(), "xls", "xlsx")
                ? new XLSGridReader(file.getPath())
                : new CSVGridReader(file.getPath(), delimiter);
        List<List<String>> rows = new ArrayList<>();
        try {
            while (in.nextRow()) {
                List<String> r = new ArrayList<>();
                // Plain values, e.g. "1203.5" rather than "1,203.50", so TableRow can parse them
                // as numbers.
                for (String c; (c = in.getNextCell(false)) != null;) {
                    r.add(c);
                }
                rows.add(r);
            }
        } finally {
            // Closed even when reading fails.
            in.close();
        }
        return rows;
    }
}
