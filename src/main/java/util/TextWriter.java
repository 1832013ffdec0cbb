/*
 * Writes plain lines, horizontal rules, underlined headers and column-aligned tables to a Writer,
 * ending each line with the platform line separator.
 */
package util;

import java.io.IOException;
import java.io.Writer;

/**
 * {@link ITextWriter} on a Writer.
 */
public class TextWriter implements ITextWriter {

    private static final int RULE_WIDTH = 80;
    private static final String EOL = System.lineSeparator();
    private final Writer out;

    public TextWriter(Writer out) {
        this.out = out;
    }

    @Override
    public void writeLine(String line) throws IOException {
        out.write(line == null ? "" : line);
        out.write(EOL);
    }

    @Override
    public void writeLine() throws IOException {
        out.write(EOL);
    }

    @Override
    public void writeHR() throws IOException {
        writeLine("-".repeat(RULE_WIDTH));
    }

    @Override
    public void writeHeader(String header) throws IOException {
        writeLine(header);
        // A null header writes an empty line and an empty underline.
        writeLine("=".repeat(header == null ? 0 : header.length()));
    }

    @Override
    public void writeTable(Object[][] table) throws IOException {
        // Widths come from the longest text in each column over all rows, so rows may differ in
        // length, and a short row just ends early.
        int cols = 0;
        for (Object[] row : table) {
            cols = Math.max(cols, row.length);
        }
        int[] widths = new int[cols];
        for (Object[] row : table) {
            for (int c = 0; c < row.length; c++) {
                widths[c] = Math.max(widths[c], text(row[c]).length());
            }
        }
        for (Object[] row : table) {
            StringBuilder sb = new StringBuilder();
            for (int c = 0; c < row.length; c++) {
                String s = text(row[c]);
                sb.append(s);
                if (c < row.length - 1) {
                    // Pads each cell except a row's last to its column width plus two; with width
                    // 5, the cell "ab" gets 5 spaces after it.
                    sb.append(" ".repeat(widths[c] - s.length() + 2));
                }
            }
            // Blank trailing cells would otherwise leave a run of spaces at the end of the line.
            writeLine(sb.toString().stripTrailing());
        }
    }

    private static String text(Object o) {
        return o == null ? "" : o.toString();
    }
}
