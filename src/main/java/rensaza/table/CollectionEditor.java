/*
 * Edits a cell holding a collection through a checklist dialog. Subclasses supply the full item
 * list, a selection type passed to the dialog, and whether an empty choice may stand for
 * everything. The collection captured when editing starts decides the initial ticks, and the ticks
 * read back after the dialog become the new value.
 */
package rensaza.table;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.HashSet;

import javax.swing.JFrame;
import javax.swing.JTable;

import rensaza.DialogCheckList;

abstract class CollectionEditor
        extends ButtonEditor {

    /*
    Fixed parent Frame
     */

    private final JFrame parent;

    /*
    Object being edited.
     */

    Collection<Object> collection;

    /*
    Constructors
     */

    CollectionEditor(JFrame parent) {
        super();
        this.parent = parent;
    }

    CollectionEditor(JFrame parent, String nullString) {
        super(nullString);
        this.parent = parent;
    }

    /*
    Implement CellEditor interface.
     */

    @Override
    public Object getCellEditorValue() {
        return collection;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value,
                                                 boolean isSelected, int row, int column) {
        // Kept for actionPerformed; a null value is accepted and means every item is ticked.
        collection = (Collection<Object>) value;
        return renderer.getTableCellRendererComponent(
                table, value, isSelected, isSelected, row, column);
    }

    /*
    Implement ActionListener interface.
     */

    @Override
    public void actionPerformed(ActionEvent e) {
        Object[] items = getFullList();
        boolean[] checks = new boolean[items.length];
        for (int i = 0; i < items.length; i++) {
            // Example: with a null collection every item starts ticked; with {A} out of items A
            // and B, only A does.
            checks[i] = collection == null ||
                    (collection != null && collection.contains(items[i]));
        }

        DialogCheckList dialog =
                new DialogCheckList(parent, true,
                        getSelectionType(), items,
                        checks);
        dialog.setLocationRelativeTo(renderer);
        dialog.setVisible(true);

        if (dialog.isOK()) {
            final HashSet<Object> collection_ = new HashSet<>();
            // The result is read back from the same checks array that was handed to the dialog.
            for (int i = 0; i < items.length; i++) {
                if (checks[i]) {
                    collection_.add(items[i]);
                }
            }
            if (allowNone()) {
                // All ticked and none ticked both collapse to null, so the stored value is null
                // whenever no restriction applies.
                if (collection_.size() == items.length ||
                        collection_.isEmpty()) {
                    collection = null;
                } else {
                    collection = collection_;
                }
            } else {
                // An empty choice is not accepted here, and the previous collection is left in
                // place.
                if (collection_.isEmpty()) {
                    fireEditingCanceled();
                    return;
                }
                this.collection = collection_;
            }
            fireEditingStopped();
        } else {
            fireEditingCanceled();
        }
    }

    /*
    Delegate methods.
     */

    abstract Object[] getFullList();

    abstract String getSelectionType();

    abstract boolean allowNone();
}
