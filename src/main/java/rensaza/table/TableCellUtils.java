package rensaza.table;

import java.awt.Dimension;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * Static helpers shared by the cell renderers and editors: a new padding border on each call,
 * fixed button sizes and icon loading from the class path.
 */
public class TableCellUtils {

  final static String ICON_PATH = "/resources/icon/";

  private TableCellUtils() {

  }

  public static Border getEmptyBorder() {
    return new EmptyBorder(2, 3, 2, 3);
  }

  static void setButtonDimensions(final AbstractButton... buttons) {
    // 17 is the default button height used when none is given.
    setButtonDimensions(17, buttons);
  }

  static void setButtonDimensions(final int buttonHeight, final AbstractButton... buttons) {
    for (AbstractButton b : buttons) {
      // The height argument becomes the button width; minimum and maximum heights are 100 while
      // the preferred height is 10.
      b.setMaximumSize(new Dimension(buttonHeight, 100));
      b.setMinimumSize(new Dimension(buttonHeight, 100));
      b.setPreferredSize(new Dimension(buttonHeight, 10));
    }
  }

  @Deprecated
  static ImageIcon getIcon(final String pathSuffix) {
    ImageIcon imageIcon;
    // Any exception while loading, such as one from a missing resource, is caught and null is
    // returned.
    try {
      imageIcon = new ImageIcon(TableCellUtils.class.getResource(ICON_PATH + pathSuffix));
    } catch (Exception e) {
      imageIcon = null;
    }
    return imageIcon;
  }


}
