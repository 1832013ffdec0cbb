package rensaza.list;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

import rensaza.uiutil.icon.IconFactory;

import model3.SBRestrictable;

/**
 * Shows an item of a list with the icon of its permissions (project or global, locked or not).
 */
public class RestrictableListRenderer extends DefaultListCellRenderer {

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // The superclass sets the text and colours and clears the icon for non-icon values, so the
        // permission icon must be set afterwards; other values show no icon.
        JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        if (value instanceof SBRestrictable) {
            label.setIcon(IconFactory.getIcon(((SBRestrictable) value).getIconString()));
        }
        return label;
    }
}
