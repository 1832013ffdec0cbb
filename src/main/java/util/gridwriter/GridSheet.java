package util.gridwriter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A worksheet built row by row, with cell access and row heights for spreadsheet output.
 */
public class GridSheet extends GridBuilder {

    /** row index to height in lines */
    private final Map<Integer, Short> rowHeights = new HashMap<>();

    /**
     * Starts a row of formatted cells that is the given number of lines high (e.g. for rotated
     * titles).
     */
    public void addRowFormatted(short lines, CellFormat format, Object... cells) {
        addRowFormatted(format, cells);
        // rows.size() - 1 is the row just added, so this must come after addRowFormatted.
        rowHeights.put(rows.size() - 1, lines);
    }

    /** Starts a row of formatted cells. */
    public void addRowFormatted(CellFormat format, Object... cells) {
        addRow();
        appendFormatted(format, cells);
    }

    /** @return the height of a row in lines, or 0 for the default */
    public short getRowHeight(int row) {
        Short h = rowHeights.get(row);
        return h == null ? 0 : h;
    }

    /** @return the value of a cell, null beyond the row's end */
    public Object getValueOfCell(int row, int column) {
        // A row out of range throws IndexOutOfBoundsException. Only a column past the end gives
        // null.
        List<Object> r = rows.get(row);
        return column < r.size() ? GridCell.valueOf(r.get(column)) : null;
    }

    /** Sets the value of a cell, keeping its format; the row is padded when short. */
    public void setValueOfCell(int row, int column, Object value) {
        List<Object> r = rows.get(row);
        // Pads with null cells up to the column.
        while (r.size() <= column) {
            r.add(null);
        }
        Object old = r.get(column);
        // Changing the GridCell in place keeps its format.
        if (old instanceof GridCell) {
            ((GridCell) old).setValue(value);
        } else {
            r.set(column, value);
        }
    }

    public void setValueOfCell(int row, int column, String value) {
        setValueOfCell(row, column, (Object) value);
    }

    public void setValueOfCell(int row, int column, double value) {
        // Boxed to Double, so CSV output writes it through the number format.
        setValueOfCell(row, column, (Object) value);
    }
}
