package rensaza.table;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import rensaza.uiutil.icon.IconFactory;

import model3.SBRestrictable;

/**
 * Shows whether the user may change an item: a lock for a read-only one. The value is the item
 * (SBRestrictable) or whether it is read-only (Boolean).
 */
public class PermissionRenderer extends DefaultTableCellRenderer {

    public PermissionRenderer() {
        setHorizontalAlignment(SwingConstants.CENTER);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        boolean readOnly;
        if (value instanceof SBRestrictable) {
            try {
                readOnly = ((SBRestrictable) value).isReadOnly();
            } catch (util.SBException e) {
                // A failure while reading the permission is shown as read-only.
                readOnly = true;
            }
        } else {
            // Only Boolean.TRUE counts as read-only. Null, false and any other value show no lock.
            readOnly = Boolean.TRUE.equals(value);
        }
        // Null is passed as the value, so the label shows only the icon and no text.
        JLabel label = (JLabel) super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
        label.setIcon(readOnly ? IconFactory.getLockedIcon() : null);
        label.setToolTipText(readOnly ? "Read only" : null);
        return label;
    }
}
