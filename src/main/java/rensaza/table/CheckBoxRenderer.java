package rensaza.table;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Shows a Boolean cell as a check box in the middle of the cell; an empty cell for null.
 */
public class CheckBoxRenderer implements TableCellRenderer {

    /** The panel filling the cell, which editors may give a border */
    public final JPanel panel = new JPanel(new BorderLayout());
    /** The check box, which editors listen to */
    public final JCheckBox checkBox = new JCheckBox();

    public CheckBoxRenderer() {
        checkBox.setHorizontalAlignment(SwingConstants.CENTER);
        // Transparent so the panel's background shows through.
        checkBox.setOpaque(false);
        panel.add(checkBox, BorderLayout.CENTER);
        panel.setOpaque(true);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        panel.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
        // A null value hides the box, leaving only the coloured panel.
        checkBox.setVisible(value != null);
        // Anything but Boolean.TRUE, including null or a non-Boolean value, shows unticked.
        checkBox.setSelected(Boolean.TRUE.equals(value));
        // Read-only cells show a disabled box.
        checkBox.setEnabled(table.isCellEditable(row, column));
        return panel;
    }

    public boolean isSelected() {
        return checkBox.isSelected();
    }

    /**
     * Turns the check box over (e.g. to undo a click that was refused).
     */
    public void changeSelection() {
        checkBox.setSelected(!checkBox.isSelected());
    }
}
