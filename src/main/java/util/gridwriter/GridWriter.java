package util.gridwriter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;

import util.FilePathUtils;

/**
 * Writes a grid to a file whose extension picks the format: .xls and .xlsx through
 * {@link XLSGridWriter} with the XLS options, anything else as delimited text with the CSV
 * options. Cells may be plain values or {@link GridCell}s.
 */
public class GridWriter {

    /**
     * Defaults are a comma delimiter, '.' decimal separator, and 0 to 10 fractional digits.
     */
    private CSVExportOptions csvOptions = new CSVExportOptions();
    private final XLSGridWriter xlsWriter = new XLSGridWriter();

    public XLSExportOptions getXLSOptions() {
        return xlsWriter.getOptions();
    }

    public CSVExportOptions getCSVOptions() {
        return csvOptions;
    }

    public void setCSVOptions(CSVExportOptions csvOptions) {
        this.csvOptions = csvOptions;
    }

    public void write(File file, Object[][] data) throws IOException {
        // The format is chosen by file extension only.
        if (FilePathUtils.isFileExtension(file.getName(), "xls", "xlsx")) {
            xlsWriter.write(file, data);
        } else {
            writeCSV(file, data);
        }
    }

    private void writeCSV(File file, Object[][] data) throws IOException {
        // Built on each write, so option changes between writes take effect.
        NumberFormat nf = csvOptions.buildNumberFormat();
        char delim = csvOptions.getColumnDelimiter();
        // UTF-8 without a byte order mark. CSVGridReader accepts either.
        try (Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8))) {
            for (Object[] row : data) {
                // A null row is written as an empty line.
                if (row != null) {
                    for (int c = 0; c < row.length; c++) {
                        if (c > 0) {
                            out.write(delim);
                        }
                        // Cell formats and comments are dropped in CSV output.
                        out.write(csvField(GridCell.valueOf(row[c]), nf, delim));
                    }
                }
                // CRLF line ends are written on every platform.
                out.write("\r\n");
            }
        }
    }

    /** @return the cell as CSV text, quoted when it holds the delimiter, a quote or a line break */
    static String csvField(Object value, NumberFormat nf, char delim) {
        if (value == null) {
            return "";
        }
        String s;
        // Only these types get the number format. Integers and Longs are written with toString,
        // e.g. 5 stays "5" even with two minimum fractional digits. A BigDecimal goes through
        // double and loses digits beyond double precision.
        if (value instanceof Double || value instanceof Float || value instanceof java.math.BigDecimal) {
            double d = ((Number) value).doubleValue();
            // NaN and infinities are written as their Java text, e.g. "NaN", "Infinity", not
            // through the format.
            s = Double.isNaN(d) || Double.isInfinite(d) ? value.toString() : nf.format(d);
        } else {
            s = value.toString();
        }
        // Quoting follows the rules CSVGridReader reads, so a written field parses back to the
        // same text.
        if (s.indexOf(delim) >= 0 || s.indexOf('"') >= 0 || s.indexOf('\n') >= 0 || s.indexOf('\r') >= 0) {
            s = "\"" + s.replace("\"", "\"\"") + "\"";
        }
        return s;
    }
}
