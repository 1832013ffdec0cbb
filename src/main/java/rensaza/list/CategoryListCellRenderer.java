/*
 * Draws a Category as a row of mnemonic, name and a small colour swatch pushed to the right, for
 * both list cells and table cells. The single panel is reused for every cell. Each get...Component
 * call passes the host's normal and selection colours to initForValue, which recolours the labels
 * and the panel, fills in the text, and shows or hides the swatch before the panel itself is
 * returned. A null category, or a table value that is not a Category, draws as an empty row with
 * no swatch.
 */
package rensaza.list;

import com.stratadata.model3.taxon.Category;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.table.TableCellRenderer;

public class CategoryListCellRenderer extends JPanel implements ListCellRenderer<Category>, TableCellRenderer
{
    private final JLabel mnemonicLabel = new JLabel();
    private final JLabel nameLabel = new JLabel();
    /**
     * Used only as a coloured box; its background is set to the category colour.
     */
    private final JTextField colourLabel = new JTextField();
    /**
     * Fixed size for the mnemonic label, created on the first render so the names line up in every
     * row.
     */
    private Dimension d;
    
    // utility list to have common functionality for all components.
    private final List<Component> components = List.of(mnemonicLabel, nameLabel, this);

    public CategoryListCellRenderer()
    {
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        add(mnemonicLabel);
        add(nameLabel);
        // The swatch is pinned at 12 by 12 pixels, and the glue added before it pushes it to the
        // right edge.
        var colourD = new Dimension(12, 12);
        colourLabel.setMinimumSize(colourD);
        colourLabel.setMaximumSize(colourD);
        colourLabel.setPreferredSize(colourD);
        add(Box.createHorizontalGlue());
        add(colourLabel);
    }
    
    @Override
    public Component getListCellRendererComponent(JList<? extends Category> list,
            Category value,
            int index,
            boolean isSelected,
            boolean cellHasFocus)
    {
        initForValue(value, isSelected, list.getBackground(),  list.getForeground(), list.getSelectionBackground(), list.getSelectionForeground());
        return this;
    }
    
    @Override
    public Component getTableCellRendererComponent(JTable table,
            Object value,
            boolean isSelected,
            boolean hasFocus,
            int row,
            int column)
    {
        // Table cells may hold any object; anything that is not a Category is passed on as null
        // and drawn blank.
        initForValue(value instanceof Category cat ? cat : null, isSelected, table.getBackground(), table.getForeground(), table.getSelectionBackground(), table.getSelectionForeground());
        return this;
    }
    
    private void initForValue(Category value,
            boolean isSelected,
            Color background,
            Color foreground,
            Color selectionBackground,
            Color selectionForeground)
    {
        // Done once, lazily, so every row shares a 42 by 17 mnemonic column.
        if (d == null)
        {
            d = new Dimension(42,17);
            mnemonicLabel.setMaximumSize(d);
            mnemonicLabel.setMinimumSize(d);
            mnemonicLabel.setPreferredSize(d);
        }
        if (isSelected)
        {
            components.forEach(comp -> comp.setBackground(selectionBackground));
            components.forEach(comp -> comp.setForeground(selectionForeground));
        }
        else
        {
            components.forEach(comp -> comp.setBackground(background));
            components.forEach(comp -> comp.setForeground(foreground));
        }
        // The same components are reused for each cell, so both branches must set the text and the
        // swatch visibility; otherwise the previous cell's values would show.
        if (value != null)
        {
            mnemonicLabel.setText(value.getMnemonic());
            nameLabel.setText(value.getName());
            colourLabel.setVisible(true);
            colourLabel.setBackground(value.getColour());
        }
        else
        {
            mnemonicLabel.setText("");
            nameLabel.setText("");
            colourLabel.setVisible(false);
        }
    }
}
