/*
 * Loads a whole delimited text file into memory as rows of fields, then hands them out through a
 * row and cell cursor. The constructor reads the file as UTF-8, picks the delimiter and parses
 * everything at once, so a read failure surfaces there as a GridReaderException and later calls
 * never touch the file. nextRow must come before the first getNextCell, and rewind puts the cursor
 * back before the first row.
 */
package util.gridreader;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads delimited text. Fields may be quoted with '"' (a doubled quote stands for one), and a
 * quoted field may hold delimiters and line breaks. Without a given delimiter, a tab is used when
 * the first line holds one, else a comma.
 */
class CSVGridReader extends GridReader {

    private final List<List<String>> rows;
    /**
     * row is -1 before the first nextRow and rows.size() after the last; cell is the index of the
     * next field of the current row.
     */
    private int row = -1;
    private int cell = 0;

    CSVGridReader(String path, Character delimiter) throws GridReaderException {
        String text;
        try {
            text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        } catch (IOException ex) {
            throw new GridReaderException("Cannot read " + path + ": " + ex.getMessage(), ex);
        }
        // Without this, a UTF-8 byte order mark would become part of the first field.
        if (text.startsWith("\uFEFF")) {
            text = text.substring(1);
        }
        char delim;
        if (delimiter != null) {
            delim = delimiter;
        } else {
            int eol = text.indexOf('\n');
            String first = eol < 0 ? text : text.substring(0, eol);
            // Only the first line decides: "a\tb,c" picks a tab.
            delim = first.indexOf('\t') >= 0 ? '\t' : ',';
        }
        rows = parse(text, delim);
    }

    /** Splits text into rows of fields. */
    static List<List<String>> parse(String text, char delim) {
        List<List<String>> result = new ArrayList<>();
        List<String> current = new ArrayList<>();
        StringBuilder field = new StringBuilder();
        boolean quoted = false;
        // any is true once a character is seen after the last line break, so text ending in a
        // newline adds no empty last row, while a last line without one still counts.
        boolean any = false;
        int n = text.length();
        for (int i = 0; i < n; i++) {
            char ch = text.charAt(i);
            any = true;
            if (quoted) {
                if (ch == '"') {
                    // Inside quotes a doubled quote is one literal quote: "a""b" gives a"b.
                    if (i + 1 < n && text.charAt(i + 1) == '"') {
                        field.append('"');
                        i++;
                    } else {
                        quoted = false;
                    }
                } else {
                    field.append(ch);
                }
            } else if (ch == '"' && field.length() == 0) {
                quoted = true;
            } else if (ch == delim) {
                current.add(field.toString());
                field.setLength(0);
            } else if (ch == '\r' || ch == '\n') {
                // A CRLF pair ends one row, not two.
                if (ch == '\r' && i + 1 < n && text.charAt(i + 1) == '\n') {
                    i++;
                }
                current.add(field.toString());
                field.setLength(0);
                result.add(current);
                current = new ArrayList<>();
                any = false;
            } else {
                field.append(ch);
            }
        }
        if (any) {
            current.add(field.toString());
            result.add(current);
        }
        // a blank line is a row without cells
        for (List<String> r : result) {
            // A line holding only "" is cleared as well, since it parses to the same single empty
            // field.
            if (r.size() == 1 && r.get(0).isEmpty()) {
                r.clear();
            }
        }
        return result;
    }

    @Override
    public boolean nextRow() {
        if (row + 1 >= rows.size()) {
            // Holding row at rows.size() keeps getNextCell returning null until rewind.
            row = rows.size();
            return false;
        }
        row++;
        cell = 0;
        return true;
    }

    @Override
    public String getNextCell(boolean formatted) {
        if (row < 0 || row >= rows.size()) {
            return null;
        }
        List<String> r = rows.get(row);
        // Each call advances cell, and null marks the end of the row.
        return cell < r.size() ? r.get(cell++) : null;
    }

    @Override
    public void rewind() {
        row = -1;
        cell = 0;
    }

    @Override
    public void close() {
    }
}
