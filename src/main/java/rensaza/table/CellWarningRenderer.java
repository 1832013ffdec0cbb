package rensaza.table;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

/**
 * Renders the value as text and adds a warning icon and tooltip when the validator rejects it.
 */
public class CellWarningRenderer implements TableCellRenderer {

    private final IObjectValidator validator;

    private int startingRow = 0;

    public CellWarningRenderer(IObjectValidator validator) {
        this.validator = validator;
    }

    public void setStartingRow(int rowNum) {
        this.startingRow = rowNum;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

        // A new label is made for every cell, so no state carries over between cells.
        JLabel label = new JLabel(value == null ? "" : value.toString(), SwingConstants.LEFT);

        if(isSelected) {
            label.setBackground(table.getSelectionBackground());
            label.setForeground(table.getSelectionForeground());
        }

        label.setBorder(new EmptyBorder(1, 1, 1, 1));

        // Check if this is a valid cell based on the validator.
        if(row >= startingRow && !validator.isValid(value == null ? "" : value)) {

            ImageIcon icon;
            if(isSelected) {

                // FIXME The icon is loaded on every render. We should probably memoize this but depending on the number of issues, there may be eviction issues.
                icon = new ImageIcon(getClass().getResource("/resources/icon/warning-selected.png"), "Warning");
            }
            else {
                // FIXME The icon is loaded on every render. We should probably memoize this but depending on the number of issues, there may be eviction issues.
                icon = new ImageIcon(getClass().getResource("/resources/icon/warning.png"), "Warning");
            }
            label.setIcon(icon);
            label.setToolTipText(validator.getErrorMessage());
        }

        label.setOpaque(true);
        return label;
    }
}
