/*
 * Edits a directory cell through the button renderer from ButtonEditor. The select button opens a
 * directories-only chooser that starts at the current file, and the clear button sets the value to
 * null. Editing stops only when a different directory is approved or the value is cleared.
 * Cancelling, or approving the same directory, cancels the edit.
 */
package rensaza.table;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/** Editor for previewing and choosing a directory. */
public class FileChooserEditor extends ButtonEditor
 implements TableCellEditor, ActionListener {
   private File file;

   //used for lazy initialization
   private boolean isInit = false;

   private void init() {
      isInit = true;
   }

   @Override
   public Object getCellEditorValue() {
      return file;
   }

   @Override
   public Component getTableCellEditorComponent(JTable table, Object value,
    boolean isSelected, int row, int column) {
      // The cell value must be a File or null. It seeds the chooser and is returned if nothing
      // changes.
      file = (File) value;

      if (!isInit) init();

      return renderer.getTableCellRendererComponent(table, value, isSelected, isSelected, row, column);
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      if (!isInit) init();

      if (e.getSource()==renderer.getButton()) { //select
         JFileChooser fc = new JFileChooser();
         fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
         fc.setSelectedFile(file);
         int retval = fc.showOpenDialog(renderer);
         // With file null, equals is false, so any approved pick ends the edit. Picking the
         // current directory again counts as a cancel.
         if (retval == JFileChooser.APPROVE_OPTION && !fc.getSelectedFile().equals(file)) {
            file = fc.getSelectedFile();
            fireEditingStopped();
         } else {
            fireEditingCanceled();
         }
      } else if (e.getSource()==renderer.getClearButton()) { //clear
         file = null;
         fireEditingStopped();
      }
   }
}
