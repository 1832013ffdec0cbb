/*
 * Renders a cell as a text label followed by an erase button, laid out left to right in one reused
 * panel, and shows a fixed placeholder text for null values. The label's preferred width is
 * computed from the column width minus the button so the button is pushed to the right edge. The
 * button field is package-visible because NullableStringEditor attaches its own listener to it and
 * places it beside its text field.
 */
package rensaza.table;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.CompoundBorder;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;

public class NullableRenderer extends DefaultTableCellRenderer {

    private final JPanel panel;
    final JButton button;
    private final String nullString;

    public NullableRenderer(String nullString) {
        super();
        panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

        Icon eraseIcon = TableCellUtils.getIcon("closeTab.png");
        button = new JButton(eraseIcon);

        TableCellUtils.setButtonDimensions(new AbstractButton[]{button});
        panel.add(button);

        // A null placeholder is turned into the empty string, so null cells show no text and the
        // stored placeholder is never null.
        if (nullString == null) {
            nullString = "";
        }
        this.nullString = nullString;
    }

    @Override
    public Component getTableCellRendererComponent(
            JTable table,
            Object value,
            boolean isSelected, boolean hasFocus,
            int row, int column) {

        // The superclass call sets the label's selection colours, font and focus border; its text
        // is then replaced below.
        JLabel oLabel = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        panel.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());

        if (value == null) {
            oLabel.setText(nullString);
        } else {
            oLabel.setText(value.toString());
        }
        // This replaces the focus border set by the superclass with a line in the label's own
        // background colour around the TableCellUtils empty border.
        oLabel.setBorder(new CompoundBorder(
                new LineBorder(oLabel.getBackground()),
                 TableCellUtils.getEmptyBorder()));
        
        TableColumnModel model = table.getColumnModel();
        int pixelWidth = model.getColumn(column).getWidth();
        // For example, a 120 pixel column with a 20 pixel wide button gives the label 120 - 20 - 1
        // = 99 pixels.
        Dimension d = new Dimension(pixelWidth - button.getPreferredSize().width - 1, 100);
        oLabel.setPreferredSize(d);

        // The same panel is returned for every cell, and NullableStringEditor also swaps its
        // children, so they are cleared and added again in order each time.
        panel.removeAll();
        panel.add(oLabel);
        panel.add(Box.createHorizontalGlue());
        panel.add(button);

        return panel;
    }
}
