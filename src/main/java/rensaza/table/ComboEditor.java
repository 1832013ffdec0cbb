package rensaza.table;

import java.awt.event.ItemEvent;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;

/**
 * Combo box cell editor that commits as soon as an item is picked, so a second click is not
 * needed.
 */
abstract class ComboEditor
        extends DefaultCellEditor {

    /*
    Constructor
     */

    @SuppressWarnings("unchecked")
    ComboEditor(JComboBox combo) {

        /* Assign the supplied JComboBox for this editor
         */
        super(combo);

        // Stop editing as soon as an item is selected.
        combo.addItemListener(e -> {
            // The SELECTED check skips the DESELECTED event that also fires, which would otherwise
            // stop editing twice.
            if (e.getStateChange() == ItemEvent.SELECTED) {
                stopCellEditing();
            }
        });
    }
}
