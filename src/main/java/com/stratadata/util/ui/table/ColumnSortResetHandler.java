/*
 * Adds a third state to header-click sorting. Pressing the header records which model column was
 * hit and its current primary sort order. The click that follows then checks that record and can
 * drop the sort altogether, so that each click moves ascending, then descending, then back to the
 * model's own row order.
 */
package com.stratadata.util.ui.table;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;

/**
 * Adds a third state to header-click sorting of a table: ascending, descending, then unsorted
 * (the model's own order).
 */
public class ColumnSortResetHandler {

    private final JTable table;
    /** the sort order of the pressed column before the header's own click handling */
    private SortOrder orderAtPress = null;
    private int columnAtPress = -1;

    public ColumnSortResetHandler(JTable table) {
        this.table = table;
    }

    /** Starts listening to clicks on the table header. */
    public void attach() {
        // A table with no header has nothing to click, so nothing is attached.
        if (table.getTableHeader() == null) {
            return;
        }
        table.getTableHeader().addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                columnAtPress = modelColumnAt(e);
                orderAtPress = currentOrder(columnAtPress);
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                RowSorter<?> sorter = table.getRowSorter();
                int column = modelColumnAt(e);
                // The sort is cleared only when the press and the click landed on the same model
                // column and that column was the first sort key, sorted descending, at press time.
                // For example, a press on column 2 while it is DESCENDING gives setSortKeys(null),
                // which leaves the rows unsorted.
                if (sorter != null && column >= 0 && column == columnAtPress
                        && orderAtPress == SortOrder.DESCENDING) {
                    sorter.setSortKeys(null);
                }
                // Both fields are reset after every click, so a later click never uses a stale
                // press.
                orderAtPress = null;
                columnAtPress = -1;
            }
        });
    }

    private int modelColumnAt(MouseEvent e) {
        int viewColumn = table.getTableHeader().columnAtPoint(e.getPoint());
        return viewColumn < 0 ? -1 : table.convertColumnIndexToModel(viewColumn);
    }

    /**
     * Only the first sort key counts. A column that is a secondary key reads as null, so a click
     * on it never resets the sort.
     */
    private SortOrder currentOrder(int column) {
        RowSorter<?> sorter = table.getRowSorter();
        if (sorter == null || column < 0) {
            return null;
        }
        List<? extends RowSorter.SortKey> keys = sorter.getSortKeys();
        if (!keys.isEmpty() && keys.get(0).getColumn() == column) {
            return keys.get(0).getSortOrder();
        }
        return null;
    }
}
