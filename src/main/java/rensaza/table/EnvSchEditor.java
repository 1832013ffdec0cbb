/*
 * Edits a cell with a combo box of environment schemes read from the database. It can hold a null
 * entry at index 0. fill reloads the list and keeps that entry if hasNull is set. allowNullValue
 * inserts or removes it and records the state.
 */
package rensaza.table;

import java.sql.SQLException;

import javax.swing.JComboBox;

import rensaza.FrameRensaza;

import model3.EnvScheme;
import model3.SBdb;

/**
 * A cell editor that displays environment schemes.
 */
public class EnvSchEditor extends ComboEditor implements FillableEditor, AllowNullEditor {

   private boolean hasNull = false;

   public EnvSchEditor(SBdb sbdb) {
      super(new JComboBox<>());
      fill(sbdb);
   }

   @Override
   public final void fill(SBdb sbdb) {
      JComboBox combo = (JComboBox) editorComponent;
      combo.removeAllItems();

      if (hasNull) combo.insertItemAt(null, 0);

      try {
         for (EnvScheme sch : sbdb.getEnvSchemes()) {
            combo.addItem(sch);
         }
      } catch (SQLException sql) {
         // On a SQL failure the combo keeps only the items added before the error.
         FrameRensaza.showStackError("SQL Error", sql, sbdb);
      }
   }

   @Override
   public void allowNullValue(boolean includeNull) {
      // Returning early when nothing changes stops a second null being inserted or a real scheme
      // being removed from index 0.
      if (includeNull == hasNull) return;
      if (includeNull) {
         ((JComboBox) editorComponent).insertItemAt(null, 0);
      } else {
         ((JComboBox) editorComponent).removeItemAt(0);
      }
      hasNull = includeNull;
   }

   @Override
   public Object getCellEditorValue() {
      return ((JComboBox) getComponent()).getSelectedItem();
   }
}
