/*
 * Provides a table cell editor whose value is the MapFill held by its MapFillButtonRenderer.
 * Starting an edit loads the cell's fill into the renderer. Pressing the renderer's button opens
 * DialogMapFillSelect preset to that fill. On OK the chosen fill is stored in the renderer and
 * editing stops; otherwise editing is cancelled.
 */
package rensaza.table;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

import jsbchart.graphics.text.MapFill;

import rensaza.chart.spatial.DialogMapFillSelect;

public class MapFillButtonEditor extends AbstractCellEditor implements TableCellEditor {

    private final MapFillButtonRenderer renderer = new MapFillButtonRenderer();

    public MapFillButtonEditor() {
        renderer.getButton().addActionListener(e -> buttonPressed());
    }

    private void buttonPressed() {
        // The dialog has no owner frame, and setLocationRelativeTo(null) centres it on the screen
        // rather than over the table.
        DialogMapFillSelect dialog = new DialogMapFillSelect(null, true);
        if (renderer.getFill() != null) {
            dialog.setFill(renderer.getFill());
        }
        dialog.setLocationRelativeTo(null);
        dialog.setVisible(true);
        if (dialog.isOK()) {
            renderer.setFill(dialog.getFill());
            fireEditingStopped();
        } else {
            fireEditingCanceled();
        }
        // The dialog is disposed after either outcome, so each press creates and releases its own
        // dialog.
        dialog.dispose();
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {

        // A non-MapFill value clears the fill, so a null cell starts with no fill.
        if (value instanceof MapFill fill) {
            renderer.setFill(fill);
        } else {
            renderer.setFill(null);
        }

        return renderer;
    }

    @Override
    public Object getCellEditorValue() {
        // The renderer is the only store of the fill, so the value is whatever buttonPressed or
        // getTableCellEditorComponent last put there.
        return renderer.getFill();
    }
}
