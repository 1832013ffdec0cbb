/*
 * Draws a table cell to look like an editable combo box, with a label on the leading side and a
 * combo arrow button on the trailing side, all in one reused panel. Each non-null value
 * reconfigures that shared panel for selection and editability before returning it. Null values
 * return this renderer itself, without configuring it for the cell.
 */
package rensaza.table;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.CompoundBorder;
import javax.swing.table.DefaultTableCellRenderer;

public class EditableComboCellRenderer extends DefaultTableCellRenderer {
   private static final int HORIZONTAL_PADDING = 5;

   /**
    * Fills editable cells whether or not they are selected. It also colours the border band when
    * an editable cell is not selected.
    */
   Color editableBackground = new Color(235, 255, 255);

   private final boolean isEditable;
   private final JLabel label;
   private final JPanel panel;
   private final JPanel arrowPanel;

   public EditableComboCellRenderer(boolean isEditable) {
      this.isEditable = isEditable;

      JComboBox<?> box = new JComboBox<>();
      box.setEditable(true);
      // Takes the arrow button from a throwaway editable combo box by casting its first child. The
      // combo itself is not kept.
      JButton arrow = (JButton) box.getComponent(0);

      FlowLayout fl = new FlowLayout();
      fl.setHgap(0);
      fl.setVgap(0);
      arrowPanel = new JPanel(fl);
      arrowPanel.add(arrow);
      // The negative top inset moves the arrow up one pixel inside its panel.
      arrowPanel.setBorder(BorderFactory.createEmptyBorder(-1, 0, 0, 0));

      label = new JLabel();
      label.getVerticalTextPosition();

      panel = new JPanel();
      BorderLayout bl = new BorderLayout();
      bl.setHgap(0);
      bl.setVgap(0);
      panel.setLayout(bl);
      panel.add(label, BorderLayout.LINE_START);
      panel.add(arrowPanel, BorderLayout.LINE_END);
   }

   @Override
   public Component getTableCellRendererComponent(
    JTable    table,
    Object    value,
    boolean   isSelected,
    boolean   hasFocus,
    int       row,
    int       column)
   {
      if (value != null) {
         label.setText(value.toString());
         label.setBackground(isSelected? table.getSelectionBackground() : table.getBackground());
         setBackground(panel, isSelected, table);
         setBackground(arrowPanel, isSelected, table);
         setBorder(panel, isSelected, table);
         return panel;
      } else {
         return  this;
      }
   }

   /**
    * Only editable renderers recolour the panels. A non-editable one leaves their background
    * untouched.
    */
   private void setBackground(JPanel panel, boolean isSelected, JTable table) {
      if (isEditable && !isSelected) {
            panel.setBackground(editableBackground);
      } else if (isEditable && isSelected) {
            panel.setBackground(editableBackground);
            panel.setForeground(table.getForeground());
      }
   }

   private void setBorder(JPanel panel, boolean isSelected, JTable table) {
      // A selected cell gets a 2-pixel top and bottom matte in the table's selection colour. An
      // unselected editable cell gets it in editableBackground, so the band blends into the fill.
      Color unselectedBackground = isEditable? editableBackground : table.getBackground();
      Color background = isSelected? table.getSelectionBackground() : unselectedBackground;
      // Wrapping an empty compound border twice puts the matte band outside and the 5-pixel left
      // and 1-pixel right padding inside.
      CompoundBorder selectedBorder = BorderFactory.createCompoundBorder();
      selectedBorder =
       BorderFactory.createCompoundBorder(selectedBorder,
       BorderFactory.createMatteBorder(2, 0, 2, 0, background)); // top, left, bot, right
      selectedBorder =
       BorderFactory.createCompoundBorder(selectedBorder,
       BorderFactory.createEmptyBorder(0, HORIZONTAL_PADDING, 0, 1));
      panel.setBorder(selectedBorder);
   }
}
