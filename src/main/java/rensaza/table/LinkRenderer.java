/*
 * Renders a table cell as one reused horizontal panel. The panel holds the default text label,
 * then glue that pushes any buttons to the right edge, then an optional disabled block-type icon
 * button and an optional link toggle button. setLinked decides which buttons appear and sets their
 * states and icons. These are held in fields, so the values from the last setLinked call apply to
 * every cell rendered after it. Each render call empties and rebuilds the panel.
 */
package rensaza.table;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.border.CompoundBorder;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableCellRenderer;

import jsbchart.block.BlockType;

import rensaza.uiutil.icon.IconFactory;

public class LinkRenderer extends DefaultTableCellRenderer {

    public LinkRenderer() {
        panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        button = new JToggleButton();
        blockTypeButton = new JToggleButton();
        JToggleButton[] buttons = new JToggleButton[]{button, blockTypeButton};
        for (JToggleButton butt : buttons) {
            butt.setContentAreaFilled(false);
            butt.setFocusPainted(false);
            butt.setBorderPainted(false);
        }
        TableCellUtils.setButtonDimensions(19, new AbstractButton[]{button});
        TableCellUtils.setButtonDimensions(14, new AbstractButton[]{blockTypeButton});
        // Disabled so it only displays the block type. setLinked gives it disabled icons equal to
        // its normal icons, so it is not drawn greyed out.
        blockTypeButton.setEnabled(false);
    }

    private static final Icon icon_linked = IconFactory.getPrefIcon("link");
    private static final Icon icon_linked_selected = IconFactory.getPrefIcon("link_w");
    private static final Icon icon_unlinked = IconFactory.getPrefIcon("unlink");
    private static final Icon icon_unlinked_selected = IconFactory.getPrefIcon("unlink_w");
    private final JPanel panel;
    private final JToggleButton button;
    private final JToggleButton blockTypeButton;
    private boolean displayButton = true;
    private boolean displayBlockType = false;

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        JLabel oLabel = (JLabel) super.getTableCellRendererComponent(
                table, value, isSelected, hasFocus, row, column);
        panel.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
        oLabel.setBorder(new CompoundBorder(new LineBorder(oLabel.getBackground()), TableCellUtils.getEmptyBorder()));
        // Label width is the column width minus the link button's preferred width and 1. For
        // example, a 120-pixel column with a 19-pixel button gives a label 100 pixels wide. The
        // block-type button's width is not subtracted.
        Dimension d = new Dimension(table.getColumnModel().getColumn(column).getWidth() 
                - button.getPreferredSize().width - 1, 100);
        oLabel.setPreferredSize(d);

        // build the panel
        panel.removeAll();
        // The panel is shared across all cells, so its children are removed first; otherwise
        // components from earlier calls would pile up.
        panel.add(oLabel);
        if (displayBlockType || displayButton) {
            panel.add(Box.createHorizontalGlue());
            if (displayBlockType) {
                panel.add(blockTypeButton);
                blockTypeButton.setSelected(isSelected);
            }
            if (displayButton) {
                // The unselected icon shows unlinked and the selected icon shows linked, so the
                // toggle state picks the image. The "_w" variants are used when the row is
                // selected.
                button.setIcon(isSelected ? icon_unlinked_selected : icon_unlinked);
                button.setSelectedIcon(isSelected ? icon_linked_selected : icon_linked);
                panel.add(button);
            }
        }
        return panel;
    }

    JToggleButton getButton() {
        return button;
    }

    /**
     * Change the properties of this linked/unlinked widget.
     *
     * @param selected - true = the displayed object is linked, false = the
     * displayed object is not linked, null = blank button (nothing displays)
     */
    public void setLinked(Boolean selected, BlockType blockType) {
        if (selected != null) {
            button.setSelected(selected);
        }
        // A null argument hides the link button but leaves its previous selected state untouched.
        displayButton = selected != null;

        if (blockType != null) {
            blockTypeButton.setIcon(blockType.getIcon());
            blockTypeButton.setSelectedIcon(blockType.getIconSelected());
            blockTypeButton.setDisabledIcon(blockType.getIcon());
            blockTypeButton.setDisabledSelectedIcon(blockType.getIconSelected());
        }
        // A null blockType hides the block-type button; the icons from the last non-null call
        // remain set on it.
        displayBlockType = blockType != null;

    }

}
