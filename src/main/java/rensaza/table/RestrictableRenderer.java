/*
 * Renders a cell with the default label and, for SBRestrictable values whose icon string resolves
 * to an icon, adds a flat icon button on the right. One panel and one button are reused for every
 * cell. The label's preferred width leaves room for the button's 19 pixel width.
 */
package rensaza.table;

import java.awt.Component;
import java.awt.Dimension;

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

import rensaza.uiutil.icon.IconFactory;

import model3.SBRestrictable;

public class RestrictableRenderer extends DefaultTableCellRenderer {

    private final JPanel panel;
    private final JButton button;

    public RestrictableRenderer() {
        super();
        panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        button = new JButton();
        // With no content fill, focus paint or border, the button draws only its icon.
        button.setContentAreaFilled(false);
        button.setFocusPainted(false);
        button.setBorderPainted(false);
        // Minimum and maximum widths are both 19 pixels, so the box layout keeps the button at
        // that width.
        button.setMaximumSize(new Dimension(19, 100));
        button.setMinimumSize(new Dimension(19, 100));
        button.setPreferredSize(new Dimension(19, 10));
    }

    @Override
    public Component getTableCellRendererComponent(
            JTable table,
            Object value,
            boolean isSelected, boolean hasFocus,
            int row, int column) {                

        JLabel oLabel = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
               
        panel.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());

        oLabel.setBorder(new CompoundBorder(
                new LineBorder(oLabel.getBackground()),
                 TableCellUtils.getEmptyBorder()));
        
        TableColumnModel model = table.getColumnModel();
        int pixelWidth = model.getColumn(column).getWidth();
        // For example, a 150 pixel column gives the label 150 - 19 - 1 = 130 pixels.
        Dimension d = new Dimension(pixelWidth - button.getPreferredSize().width - 1, 100);
        oLabel.setPreferredSize(d);

        // The panel is shared between cells, so its children are removed each time. This stops a
        // button left over from an earlier cell from appearing.
        panel.removeAll();
        panel.add(oLabel);
        
        // The glue and button are added only when IconFactory returns an icon. Otherwise the label
        // alone fills the panel.
        if (value instanceof SBRestrictable) {
            Icon icon = IconFactory.getIcon(((SBRestrictable) value).getIconString());
            if (icon != null) {
                panel.add(Box.createHorizontalGlue());
                button.setIcon(icon);
                panel.add(button);
            }
        }

        return panel;
    }
}
