/*
 * Edits a colour spectrum cell through a button that opens a modal spectrum dialog.
 * getTableCellEditorComponent keeps the cell's spectrum, and a button click passes it to the
 * dialog. An accepted dialog replaces the spectrum and stops editing, while a cancelled one
 * cancels. The constructor registers the editor on the renderer's button, so the renderer's
 * component serves as the editing component.
 */
package rensaza.table;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

import jsbchart.util.colour.ColourSpectrum;

import rensaza.DialogSpectrum;

public class SpectrumEditor extends AbstractCellEditor
  implements TableCellEditor, ActionListener {

  final private JFrame dialog_parent;
  private ColourSpectrum spectrum;
  final SpectrumRenderer renderer =  new SpectrumRenderer();

  public SpectrumEditor(JFrame dialog_parent) {
    this.dialog_parent = dialog_parent;
    renderer.getButton().addActionListener(this);
  }

  @Override
  public Object getCellEditorValue() {
    return spectrum;
  }

  @Override
  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {

    spectrum = (ColourSpectrum)value;
    return renderer.getTableCellRendererComponent(table, value, isSelected, isSelected, row, column);
  }


  @Override
  public void actionPerformed(ActionEvent e) {
    // The dialog opens with the current spectrum so the user starts from it.
    DialogSpectrum dialog = new DialogSpectrum(dialog_parent, true, spectrum, true);

    dialog.setLocationRelativeTo(dialog_parent);
    dialog.setVisible(true);

    if (dialog.isOK()) {
      spectrum = dialog.getSpectrum();
      fireEditingStopped();
    } else {
      fireEditingCanceled();
    }
  }

}
