/*
 * Presents a fixed two-dimensional array as a read-only Swing table model whose rows may differ in
 * length. Row and column counts are computed once at construction, and the column count is the
 * length of the longest row. Cells past the end of a short row read as null. Column names fall
 * back to one-based numbers when headings are absent or blank.
 */
package rensaza.table;

import javax.swing.table.AbstractTableModel;

import org.apache.commons.lang3.StringUtils;

public class SimpleTableModel extends AbstractTableModel {

    private Object[][] data;
    private String[] headings = null;

    private int rowCount, colCount;

    public SimpleTableModel(final Object[][] data, final String[] headings) {

        this.data = data;
        this.headings = headings;

        setupCounts();
    }

    public SimpleTableModel(final Object[][] data) {
        this.data = data;

        setupCounts();
    }

    private void setupCounts() {
        rowCount = data.length;
        // Starts at -1, so an array with no rows gives a column count of -1.
        int columnCount = -1;
        for (Object[] row : data) {
            if (row.length > columnCount) {
                columnCount = row.length;
            }
        }
        colCount = columnCount;
    }

    @Override
    public int getRowCount() {
        return rowCount;
    }

    @Override
    public int getColumnCount() {
        return colCount;
    }

    @Override
    public Object getValueAt(final int row, final int column) {

        if (row >= rowCount) {
            return null;
        }

        // A row shorter than colCount returns null for the cells it lacks, e.g. a 2-element row
        // read at column 3.
        if (column >= data[row].length) {
            return null;
        }

        return data[row][column];
    }

    @Override
    public String getColumnName(final int column) {

        if (column >= colCount) {
            return null;
        }

        String heading = null;

        if (headings != null) {
            if (column < headings.length) {
                heading = headings[column];
            }
        }

        // A null, empty or whitespace-only heading becomes the column number, so column 0 shows
        // "1".
        if (StringUtils.isBlank(heading)) {
            heading = Integer.toString(column + 1);
        }

        return heading;
    }
}
