package util.gridreader;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * A table read from a file: the column headers (null when the file was read without them) and
 * the rows. Numbers in cells are read with the number format when one is set (e.g. for a comma
 * as decimal separator), else as plain Java numbers.
 */
public class TableData {

    private final List<String> headers;
    private final List<TableRow> rows = new ArrayList<>();
    private NumberFormat numberFormat = null;

    public TableData(List<String> headers, List<List<String>> cells) {
        this.headers = headers;
        for (List<String> r : cells) {
            // Each row keeps this table, so its number format is looked up on every parse. A later
            // setNumberFormat affects rows that already exist.
            rows.add(new TableRow(this, r));
        }
    }

    /** @return the column headers, or null */
    public List<String> getHeaders() {
        return headers;
    }

    public List<TableRow> getRows() {
        return rows;
    }

    public NumberFormat getNumberFormat() {
        return numberFormat;
    }

    public void setNumberFormat(NumberFormat numberFormat) {
        this.numberFormat = numberFormat;
    }

    /** @return the cells as text, each row as wide as the widest row or the headers */
    public Object[][] toObjectArray() {
        // Headers count toward the width, so a column that has only a header still gets an array
        // column.
        int cols = headers == null ? 0 : headers.size();
        for (TableRow r : rows) {
            cols = Math.max(cols, r.size());
        }
        Object[][] a = new Object[rows.size()][cols];
        for (int i = 0; i < rows.size(); i++) {
            for (int j = 0; j < cols; j++) {
                // TableRow.get returns null past a row's end, so short rows are padded with null.
                a[i][j] = rows.get(i).get(j);
            }
        }
        return a;
    }
}
