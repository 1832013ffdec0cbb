/*
 * Wraps another header renderer and forces its horizontal alignment before handing each render
 * call on to it.
 */
package rensaza.table;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/** Typical usage:
 * table.getTableHeader().getColumnModel().getColumn(1).setHeaderRenderer(new AlignedHeaderRenderer(SwingConstants.RIGHT, table.getTableHeader().getColumnModel().getColumn(1).getHeaderRenderer()));
 */
public class AlignedHeaderRenderer implements TableCellRenderer {

    private final TableCellRenderer tableCellRenderer;

    private final int alignment;

    public AlignedHeaderRenderer(int alignment, TableCellRenderer tableCellRenderer) {
        this.alignment = alignment;
        this.tableCellRenderer = tableCellRenderer;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

        // Only DefaultTableCellRenderer instances get the alignment, and other renderers are
        // passed through unchanged. The alignment is set on the wrapped instance itself, so it
        // also applies to other columns that share that renderer.
        if(tableCellRenderer instanceof DefaultTableCellRenderer) {

            ((DefaultTableCellRenderer) tableCellRenderer).setHorizontalAlignment(alignment);
        }

        return tableCellRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }

}
