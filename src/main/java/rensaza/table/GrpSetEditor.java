package rensaza.table;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import javax.swing.JComboBox;

import rensaza.FrameRensaza;

import model3.SBdb;
import model3.TxGroupSet;

/**
 * A cell editor that displays group sets.
 */
public class GrpSetEditor extends ComboEditor {

   public GrpSetEditor() {
      super(new JComboBox<>());
   }
   // ==========================================================================

   /** Fills the combo box.  */
   public void fill(SBdb sbdb, int projID) {
      JComboBox combo = (JComboBox) editorComponent;
      combo.removeAllItems();

      // A placeholder string at index 0 stands for no group set.
      combo.addItem("<none>");

      try {
         List<TxGroupSet> list = sbdb.getTxGroupSets(projID, true);
         // Sorted in place, so the list returned from the database is modified.
         Collections.sort(list);
         for (TxGroupSet set : list) {
            combo.addItem(set);
         }
      } catch (SQLException sql) {
         FrameRensaza.showStackError("SQL Error", sql, sbdb);
      }
   }

   @Override
   public Object getCellEditorValue() {
      Object o = ((JComboBox)getComponent()).getSelectedItem();
      if (o instanceof TxGroupSet) {
         return o;
      } else {
         return null;
      }
   }
}
