/*
 * Wraps a LinkRenderer as a table cell editor so its link toggle button can be clicked in place.
 * The supplied listener receives the button's clicks. The editor value is the toggle's selected
 * state as a Boolean.
 */
package rensaza.table;

import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

import jsbchart.block.BlockType;

public class LinkEditor extends AbstractCellEditor implements TableCellEditor {

    private final LinkRenderer renderer = new LinkRenderer();

    public LinkEditor(ActionListener actionListener) {
        renderer.getButton().addActionListener(actionListener);
    }

    @Override
    public Object getCellEditorValue() {
        // Returns the toggle state itself rather than the cell value, so a click that flips the
        // button decides what the table stores.
        return renderer.getButton().isSelected();
    }

    public void setLinked(Boolean linked, BlockType blockType) {
        renderer.setLinked(linked, blockType);
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // Always renders as selected and focused, whatever the table's selection, so the editing
        // cell uses the selected-row background and icons.
        return renderer.getTableCellRendererComponent(table, value, true, true, row, column);
    }
}
