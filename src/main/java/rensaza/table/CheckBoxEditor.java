/*
 * Edits boolean cells with the checkbox of a CheckBoxRenderer; a click on the box commits the edit
 * at once and then reselects the edited row.
 */
package rensaza.table;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class CheckBoxEditor
        extends AbstractCellEditor
        implements TableCellEditor,
        ActionListener {

    /*
      Fields
     */

    protected CheckBoxRenderer renderer;

    private JTable table;

    private int row;

    /*
      Constructor
     */

    public CheckBoxEditor() {

        renderer = new CheckBoxRenderer();
        // Registered once here, so every click on the shared checkbox reaches actionPerformed.
        renderer.checkBox.addActionListener(this);
    }

    /*
      Implement TableCellEditor interface.
     */

    @Override
    public Object getCellEditorValue() {

        return renderer.checkBox.isSelected();
    }

    @Override
    public Component getTableCellEditorComponent(
            JTable table, Object value, boolean isSelected, int row, int column) {

        this.table = table;
        this.row = row;

        // Selection and focus are forced to true, so the cell being edited is always drawn as
        // selected.
        return renderer.getTableCellRendererComponent(
                table, value, true, true, row, column);
    }

    /*
      Implement ActionListener interface.
     */

    @Override
    public void actionPerformed(ActionEvent e) {

        fireEditingStopped();

        // table stays null until the first call to getTableCellEditorComponent.
        if (table != null) {
            // row is the one recorded when editing started, so the same row is selected again
            // after the edit stops.
            table.setRowSelectionInterval(row, row);
        }
    }
}
