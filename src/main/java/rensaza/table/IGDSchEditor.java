/*
 * Edits a cell with a combo box of sorted IGD schemes of one type. It has a leading null entry
 * when nulls are allowed. The constructor fills it at once, and fill can reload it, optionally
 * passing a scheme for the query to include. SQL failures are rethrown unchecked as
 * SuppressedSQLException.
 */
package rensaza.table;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import javax.swing.JComboBox;

import model3.IGDScheme;
import model3.SBdb;
import model3.exception.SuppressedSQLException;

/**
 * A cell editor that displays IGD schemes.
 */
public class IGDSchEditor extends ComboEditor implements FillableEditor {

   private final boolean allowNull;
   private final int igdType;

   public IGDSchEditor(SBdb sbdb, int igdType, boolean allowNull) {
      super(new JComboBox<>());
      this.allowNull = allowNull;
      this.igdType = igdType;
      fill(sbdb);
   }

   @Override
   public final void fill(SBdb sbdb) {
      fill(sbdb, null);
   }

   public final void fill(SBdb sbdb, IGDScheme toInclude) {
      JComboBox combo = (JComboBox) editorComponent;
      combo.removeAllItems();

      // The null entry goes in before loading, so it stays at index 0 above the sorted schemes.
      if (allowNull) combo.insertItemAt(null, 0);

      try {
         List<IGDScheme> schemes = sbdb.getIGDSchemes(igdType, toInclude);
         Collections.sort(schemes);
         for (IGDScheme s : schemes) {
            combo.addItem(s);
         }
      } catch (SQLException sql) {
         throw SuppressedSQLException.withoutRollback(sql);
      }
   }

   @Override
   public Object getCellEditorValue() {
      return (((JComboBox) getComponent()).getSelectedItem());
   }
}
