/*
 * Draws each row of a panel group list or tree with one reused horizontal panel holding a caption
 * label, glue, a lock icon button and, for overplot occurrences, an overplot button placed first.
 * Both renderer interfaces call initForValue, which takes the user object out of a
 * DefaultMutableTreeNode and reconfigures the children; after that each interface only sets
 * colours. The root's PanelTaxonGroupProperties is shown as a fixed caption, while each
 * PanelTaxonOcc gets its caption, icon and lock state from the outer panel's current properties.
 * Because the same panel draws every row, each call resets every child that an earlier row may
 * have changed.
 */
package rensaza.chart.properties.taxon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.ListCellRenderer;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

import jsbchart.panel.PanelTaxonGroupProperties;
import jsbchart.panel.PanelTaxonOcc;

import rensaza.uiutil.icon.IconFactory;

import util.ColourUtils;

class PanelTaxonGroupPropertiesRenderer extends JPanel
        implements ListCellRenderer, TreeCellRenderer {
    private final static Logger LOGGER =
            Logger.getLogger(PanelTaxonGroupPropertiesRenderer.class.getName());

    /**
     * Source of the group properties, read again for every occurrence row.
     */
    private final PanelTaxonPropertiesPanel outer;
    private final JLabel label = new JLabel();
    private final JButton lockBtn = new JButton();
    private final JButton overplotBtn = new JButton();
    private final Color treeBackgroundNonSelectionColour;
    private final Color treeBackgroundSelectionColour;

    PanelTaxonGroupPropertiesRenderer(PanelTaxonPropertiesPanel outer) {
        this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        this.setOpaque(true);
        this.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
        JButton[] buttons = {lockBtn, overplotBtn};
        // Both buttons are fixed at 20 pixels wide with no border or fill, so they show as bare
        // icons.
        for (JButton button : buttons) {
            button.setMaximumSize(new Dimension(20, 100));
            button.setMinimumSize(new Dimension(20, 100));
            button.setPreferredSize(new Dimension(20, 10));
            button.setContentAreaFilled(false);
            button.setBorderPainted(false);
        }
        // The overplot icon is set once, while the lock icon changes per row.
        overplotBtn.setIcon(IconFactory.getIcon("/icon/panel/", "pt_overplot.png"));
        this.add(label);
        this.add(Box.createHorizontalGlue());
        // overplotBtn is not added here; initForValue inserts it only for overplot rows.
        this.add(lockBtn);
        DefaultTreeCellRenderer defaultRenderer = new DefaultTreeCellRenderer();
        treeBackgroundNonSelectionColour = defaultRenderer.getBackgroundNonSelectionColor();
        // Both tree colours are captured once. The selection colour is the default renderer's,
        // made lighter by 0.2.
        treeBackgroundSelectionColour = ColourUtils.getLighterColour(defaultRenderer.getBackgroundSelectionColor(), 0.2f);
        this.outer = outer;
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        initForValue(value);
        setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
        setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
        return this;
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        initForValue(value);
        setBackground(isSelected ? treeBackgroundSelectionColour : treeBackgroundNonSelectionColour);
        return this;
    }

    private void initForValue(Object node) {
        // The cast assumes a tree node even on the list path, so a list using this renderer must
        // hold DefaultMutableTreeNode elements.
        Object value = ((DefaultMutableTreeNode) node).getUserObject();
        if (value instanceof PanelTaxonGroupProperties) {
            label.setText("Outer panel");
            label.setIcon(null);
            // Clears the overplot button and lock icon, which the reused panel may still carry
            // from an earlier occurrence row.
            remove(overplotBtn);
            lockBtn.setIcon(null);
            return;
        }
        if (value instanceof PanelTaxonOcc) {
            PanelTaxonOcc occ = (PanelTaxonOcc) value;
            PanelTaxonGroupProperties ptgProp = outer.getPanelProperties();
            // Restores a plain font, based on the panel's font, only when the label's style is not
            // already plain.
            if (label.getFont().getStyle() != Font.PLAIN) {
                label.setFont(getFont().deriveFont(Font.PLAIN));
            }
            label.setText(ptgProp.getOccCaption(occ));
            // Overplot rows get no label icon because the overplot button is shown instead.
            label.setIcon(occ.isOverplot() ? null : occ.getIcon());
            // A lock icon appears only for a non-overplot occurrence that has other panels like it
            // and is not the overplot base. It is locked when isDefault() is true and unlocked
            // otherwise. For example, a non-default occurrence with a similar panel that is not
            // the base shows the unlocked icon.
            lockBtn.setIcon(!occ.isOverplot() && ptgProp.hasOtherPanelsLike(occ) && !PanelTaxonGroupProperties.isOverplotBase(ptgProp.getInnerPanels(), occ) ? (occ.isDefault() ? IconFactory.getLockedIcon() : IconFactory.getUnlockedIcon()) : null);
            if (occ.isOverplot()) {
                // Checking child 0 keeps the button from being inserted twice when consecutive
                // rows are overplot.
                if (getComponent(0) != overplotBtn) {
                    add(overplotBtn, 0);
                }
            }
            else {
                remove(overplotBtn);
            }
        }
    }
}
