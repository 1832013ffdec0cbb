package com.stratadata.util.ui.table;

import java.awt.Font;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Helpers for JTable set-up.
 */
public class TableUtils {

    private TableUtils() {
    }

    /** Shows the column titles in bold. */
    public static void setTableHeaderBold(JTable table) {
        JTableHeader header = table.getTableHeader();
        if (header != null && header.getFont() != null) {
            header.setFont(header.getFont().deriveFont(Font.BOLD));
        }
    }

    /** Hides a column by giving it no width. */
    public static void hideColumn(TableColumn column) {
        // Minimum and maximum are both zeroed so neither the user nor the layout can widen the
        // column again.
        column.setMinWidth(0);
        column.setMaxWidth(0);
        column.setPreferredWidth(0);
        column.setWidth(0);
        column.setResizable(false);
    }

    /** Sets the preferred widths of the first columns, one width a column. */
    public static void setPrefferedWidths(JTable table, int[] widths) {
        TableColumnModel cm = table.getColumnModel();
        // Widths beyond the column count are ignored, and columns beyond the widths keep theirs.
        // Index i is a view column, so after columns are moved the widths follow the view order.
        for (int i = 0; i < widths.length && i < cm.getColumnCount(); i++) {
            cm.getColumn(i).setPreferredWidth(widths[i]);
        }
    }

    /** Re-reads the column titles from the table model, e.g. after the units in them changed. */
    public static void updateTableColumnNames(JTable table) {
        TableColumnModel cm = table.getColumnModel();
        for (int i = 0; i < cm.getColumnCount(); i++) {
            TableColumn c = cm.getColumn(i);
            // getModelIndex maps each view column to its model column, so moved columns keep their
            // own titles.
            c.setHeaderValue(table.getModel().getColumnName(c.getModelIndex()));
        }
        if (table.getTableHeader() != null) {
            table.getTableHeader().repaint();
        }
    }

    /** @return the selected rows as model indices */
    public static int[] getSelectedModelRows(JTable table) {
        int[] rows = table.getSelectedRows();
        for (int i = 0; i < rows.length; i++) {
            // Sorting or filtering makes view and model rows differ; the model indices stay valid
            // for the model.
            rows[i] = table.convertRowIndexToModel(rows[i]);
        }
        return rows;
    }
}
