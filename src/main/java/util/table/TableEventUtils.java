package util.table;

import java.awt.event.MouseEvent;
import javax.swing.JPopupMenu;
import javax.swing.JTable;

/**
 * Mouse handling shared by tables.
 */
public class TableEventUtils {

    private TableEventUtils() {
    }

    /**
     * Shows the popup menu on a popup-trigger mouse event. The row under the mouse is selected
     * first unless it is already part of the selection.
     */
    public static void setRowSelectionPopup(JTable table, MouseEvent evt, JPopupMenu popup) {
        // isPopupTrigger is tested rather than a button, because platforms raise the trigger on
        // press or on release.
        if (!evt.isPopupTrigger()) {
            return;
        }
        int row = table.rowAtPoint(evt.getPoint());
        // Keeping an existing selection lets the menu act on several rows; a point below the last
        // row gives -1 and selects nothing.
        if (row >= 0 && !table.isRowSelected(row)) {
            table.setRowSelectionInterval(row, row);
        }
        popup.show(evt.getComponent(), evt.getX(), evt.getY());
    }
}
