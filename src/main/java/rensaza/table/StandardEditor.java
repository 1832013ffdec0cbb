/*
 * Text field cell editor that starts on a single click and uses the same padding as
 * StandardRenderer, so a cell looks alike whether shown or edited.
 */
package rensaza.table;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.LineBorder;

public class StandardEditor extends DefaultCellEditor {

  public StandardEditor() {
    super(new JTextField());
    JTextField field = (JTextField) editorComponent;
    field.setAlignmentY(Component.TOP_ALIGNMENT);

    // Outer line in the field's own background colour, plus inner padding from TableCellUtils.
    field.setBorder(new CompoundBorder(new LineBorder(field.getBackground()), TableCellUtils.getEmptyBorder()));

    super.setClickCountToStart(1);
  }


}
