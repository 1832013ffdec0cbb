/*
 * Table cell renderer that, for non-null values, returns one shared label showing the value's
 * text, table colours for the selection state, and an editable combo box's arrow button on its
 * trailing edge. Null values get the renderer itself.
 */
package rensaza;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * An odd renderer that tries to mimic a JComboBox.
 */
@Deprecated
class ComboCellRenderer extends DefaultTableCellRenderer {
    private final JLabel mockCombo;

    public ComboCellRenderer() {
        class MockCombo extends JLabel {
            MockCombo() {
                JComboBox box = new JComboBox();
                box.setEditable(true);
                // Component 0 of the editable combo box is cast to JButton and moved into the
                // label; a look and feel that puts something else there makes the cast throw
                // ClassCastException.
                JButton arrow = (JButton) box.getComponent(0);
                setLayout(new BorderLayout());
                add(arrow, BorderLayout.LINE_END);
                // Opaque, so the selection or table background set per cell is painted.
                setOpaque(true);
            }
        }
        mockCombo = new MockCombo();
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        if (value != null) {
            mockCombo.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
            mockCombo.setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
            mockCombo.setText(value.toString());
            return mockCombo;
        }
        // For null the inherited renderer is returned without super's per-cell setup of text,
        // colours or selection.
        return this;
    }
}
