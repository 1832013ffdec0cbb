/*
 * Provides a button table cell editor that picks one entry from a list given through setList. The
 * entries are shown in a DialogList with the given title and optional list cell renderer. Editing
 * starts with the cell's value as the selection. The main button opens the dialog: a non-null
 * choice replaces the selection and stops editing, and anything else cancels. The clear button,
 * enabled through allowNullValue, sets the selection to null and stops editing.
 */
package rensaza.table;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;

import rensaza.DialogList;

public class ListEditor extends ButtonEditor implements AllowNullEditor {

    private final Frame parent;
    private final String listDialogTitle;
    /**
     * Entries offered in the dialog. Nothing in this class sets it except setList.
     */
    private List list;
    private Object selection;
    private final ListCellRenderer cellRenderer;

    public ListEditor(Frame parent, String dialogTitle) {
        this(parent, dialogTitle, null);
    }

    public ListEditor(Frame parent, String dialogTitle, ListCellRenderer renderer) {
        super("");
        this.parent = parent;
        listDialogTitle = dialogTitle;
        cellRenderer = renderer;
    }

    @Override
    public Object getCellEditorValue() {
        return selection;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == renderer.getButton()) {
            // setList must have been called with a non-null list before the button is pressed. An
            // empty list shows a message, resets selection to null and cancels the edit.
            if (list.isEmpty()) {
                JOptionPane.showMessageDialog(
                        parent, "There are no items to choose.", "Selection", JOptionPane.INFORMATION_MESSAGE);
                selection = null;
                fireEditingCanceled();
                return;
            }

            DialogList dialog = new DialogList(parent, true, listDialogTitle, null, list, true, false, cellRenderer);
            dialog.setLocationRelativeTo(renderer);
            dialog.setVisible(true);
            // A null result from the dialog counts as a cancel, so the selection keeps the cell's
            // original value.
            if (dialog.getSelection() != null) {
                selection = dialog.getSelection();
                fireEditingStopped();
            } else {
                fireEditingCanceled();
            }
        } else if (e.getSource() == renderer.getClearButton()) {
            selection = null;
            fireEditingStopped();
        }
    }

    public void setList(List list) {
        this.list = list;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // Seeding the selection with the cell value makes a cancelled dialog return the unchanged
        // value.
        selection = value;
        return renderer.getTableCellRendererComponent(
                table, value, isSelected, isSelected, row, column);
    }

    @Override
    public void allowNullValue(boolean clearable) {
        renderer.canClear(clearable);
    }

}
