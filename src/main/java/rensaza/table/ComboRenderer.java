/*
 * Draws a cell as its default label text followed by a combo box arrow button, laid out left to
 * right in one reused panel. A null value can be shown as a given string, and the background
 * follows the selection or a fixed colour. setEnabled controls only whether the arrow is drawn
 * enabled.
 */
package rensaza.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.CompoundBorder;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * ComboRenderer allows support of combo boxes in a JTable.
 * It renders the cell text next to a combo box arrow button.
 */
public class ComboRenderer
        extends DefaultTableCellRenderer
        implements AbledRenderer {

    /*
    Fields
     */

    private final JPanel panel;

    /**
     * Shared by every rendered cell.
     */
    private final JButton button;

    private boolean enabled = true;

    /**
     * May be null, in which case a null value shows the empty text that DefaultTableCellRenderer
     * sets.
     */
    private final String NULL_STRING;

    /**
     * When null, unselected cells use the table's background.
     */
    private final Color backgroundColor;

    /*
    Constructor
     */

    public ComboRenderer() {
        this(null);
    }

    public ComboRenderer(String nullString) {
        this(nullString, null);
    }

    public ComboRenderer(String nullString, Color backgroundColor) {
        super();

        panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        JComboBox box = new JComboBox<>();
        box.setEditable(true);
        // The first child of a throwaway editable JComboBox is cast to JButton and used as the
        // arrow, so it looks like a real combo box.
        button = (JButton) box.getComponent(0);
        button.setPreferredSize(new Dimension(15, 10));
        button.setMaximumSize(new Dimension(15, 100));
        button.setBorderPainted(false);
        button.setContentAreaFilled(false);

        NULL_STRING = nullString;
        this.backgroundColor = backgroundColor;
    }

    /*
    Implement TableCellRenderer interface.
     */

    @Override
    public Component
    getTableCellRendererComponent(JTable table, Object value,
                                  boolean isSelected, boolean hasFocus,
                                  int row, int column) {

        JLabel oLabel =
                (JLabel) super.getTableCellRendererComponent(
                        table, value, isSelected, hasFocus, row,
                        column);
        if (value == null && NULL_STRING != null) {
            oLabel.setText(NULL_STRING);
        }
        oLabel.setBorder(new CompoundBorder(new LineBorder(oLabel.getBackground()),
                TableCellUtils.getEmptyBorder()));
        oLabel.setBorder(TableCellUtils.getEmptyBorder());
        // The width leaves room for the arrow: a 100-pixel column with a 15-pixel arrow gives the
        // label 85.
        oLabel.setPreferredSize(
                new Dimension(table.getColumnModel().getColumn(column).getWidth() - button.getPreferredSize().width,
                        100));
        oLabel.setMinimumSize(new Dimension(5, 5));
        // Transparent so the panel background set below shows through.
        oLabel.setOpaque(false);

        // The panel is reused for every cell, so the previous cell's label and arrow are cleared
        // first.
        panel.removeAll();
        panel.add(oLabel);

        panel.setBackground(isSelected ? table.getSelectionBackground() : (backgroundColor == null ? table.getBackground() : backgroundColor));
        panel.setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
        panel.add(Box.createHorizontalGlue());
        panel.add(button);
        button.setEnabled(enabled);

        return panel;
    }

    /*
    Implement AbledRenderer interface.
     */

    @Override
    public void setEnabled(boolean enabled) {
        // Only records the flag, which the next render applies to the arrow button.
        this.enabled = enabled;
    }
}
