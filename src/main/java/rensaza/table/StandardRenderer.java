/*
 * Default label renderer that gives every cell a padded border and, when built with a colour, a
 * fixed text colour.
 */
package rensaza.table;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.CompoundBorder;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableCellRenderer;

public class StandardRenderer extends DefaultTableCellRenderer {

  private Color textColour;

  public StandardRenderer() {
  }

  public StandardRenderer(final Color colour) {
    super();
    textColour = colour;
  }


  @Override
  public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {

    JLabel oLabel = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    // The line border takes the label's current background, which the superclass sets from the
    // selection state, so it blends in; the empty border adds 2 pixels above and below and 3 on
    // each side.
    oLabel.setBorder(new CompoundBorder(new LineBorder(oLabel.getBackground()), TableCellUtils.getEmptyBorder()));
    // Without a colour, the foreground set by the superclass stays.
    if (textColour != null) {
      oLabel.setForeground(textColour);
    }

    return oLabel;
  }
}
