/*
 * Describes one column of a table over row objects of type T. It holds a title, a default width, a
 * value class, an editable flag and an IGetValue callback that pulls the cell value from a row.
 * Columns built without the flag are read-only, and the title is the only property that can change
 * later.
 */
package rensaza.table;

public class SimpleTableColumn<T> {
    private String title;
    private final int defaultWidth;
    private final Class c;
    private final IGetValue valueGetter;
    private final boolean cellEditable;

    public SimpleTableColumn(String title, int defaultWidth, Class c, IGetValue<T> valueGetter, boolean cellEditable) {
        this.title = title;
        this.defaultWidth = defaultWidth;
        this.valueGetter = valueGetter;
        this.c = c;
        this.cellEditable = cellEditable;
    }

    public SimpleTableColumn(String title, int defaultWidth, Class c, IGetValue<T> valueGetter) {
        this(title, defaultWidth, c, valueGetter, false);
    }

    /**
     * Delegates to the callback, so the result is whatever it returns for this row, null included.
     */
    public Object getValueFromRow(T row) {
        return valueGetter.getValue(row);
    }

    public String getTitle() {
        return title;
    }

    public Class getValueClass() {
        return c;
    }

    public int getDefaultWidth() {
        return defaultWidth;
    }

    public boolean isColumnEditable() {
        return cellEditable;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
