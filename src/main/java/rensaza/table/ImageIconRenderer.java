/*
 * Renders a cell as a centred icon with no text. The icon shows only for a true Boolean or a
 * positive Integer, and a separate icon is used for selected rows. cameraImageIconRenderer builds
 * one from two camera icons loaded through IconFactory.
 */
package rensaza.table;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import rensaza.uiutil.icon.IconFactory;

public class ImageIconRenderer extends DefaultTableCellRenderer {
   private final Icon icon;
   private final Icon selectedIcon;

   public ImageIconRenderer(Icon icon, Icon selectedIcon) {
      this.icon = icon;
      this.selectedIcon = selectedIcon;
      init();
   }

   public static ImageIconRenderer cameraImageIconRenderer() {
      Icon cameraOutlineIcon = IconFactory.getIcon("camera_bw.svg", Integer.valueOf(14));
      Icon cameraOutlineIconSelected = IconFactory.getIcon("camera_w.svg", Integer.valueOf(14));
      return new ImageIconRenderer(cameraOutlineIcon, cameraOutlineIconSelected);
   }

   // ==========================================================================

   private void init() {
      setOpaque(true);
      setHorizontalAlignment(SwingConstants.CENTER);
   }

   @Override
   public Component getTableCellRendererComponent(JTable table, Object value,
    boolean isSelected, boolean hasFocus, int row, int column) {
      JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
      // The class checks are exact: true or an Integer above 0 shows the icon. Integer 0, false,
      // or a Long 5 shows none.
      if (value != null && ((value.getClass() == Boolean.class && ((Boolean)value))
                            || (value.getClass() == Integer.class && ((Integer)value) > 0))) {
         setIcon(isSelected? selectedIcon : icon);
      } else {
         setIcon(null);
      }
      return label;
   }

   @Override
   public void setValue(Object value) {
      // Clears the text for every value so only the icon shows. The superclass call above passes
      // the value through this method.
      setText("");
   }
}
