package util.gridreader;

import java.io.File;
import java.util.List;

/**
 * Spreadsheet helpers.
 */
public class XLSUtils {

    private XLSUtils() {
    }

    /** @return the names of the sheets of an .xls or .xlsx workbook */
    public static List<String> readWorksheetNames(File file) throws GridReaderException {
        XLSGridReader r = new XLSGridReader(file.getPath());
        try {
            return r.getSheets();
        } finally {
            // Releases the workbook even when reading the names fails.
            r.close();
        }
    }
}
