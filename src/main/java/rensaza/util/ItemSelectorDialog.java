package rensaza.util;

import com.stratadata.util.ui.SBDialog;

import java.awt.Window;
import java.util.List;

/**
 * Extends {@link SBDialog} with the capability to return a <code>List</code>
 * of selected items in the dialog, and as a convenience, one selected item.<br>
 * Intended for use with dialogs which can select "one or more" items.
 * 
 * @param <T> the type of the selectable items
 */
public abstract class ItemSelectorDialog<T> extends SBDialog {
    
    public ItemSelectorDialog(Window parent, boolean modal) {
        super(parent, modal);
    }

    /**
     *
     * @return the selected item or items, or an empty <code>List</code> if there is
     * no selection
     */
    public abstract List<T> getSelectedItems();

    /**
     *
     * @return the selected object, or null if there is no selection or multiple selections
     */
    public T getSelectedItem() {
        // getSelectedItems() is called again below, so the subclass should return the same
        // selection on both calls.
        if (getSelectedItems().size() == 1) {
            return getSelectedItems().get(0);
        }
        return null;
    }
}
