package rensaza.table;

import com.stratadata.model3.Discipline;

import javax.swing.JFrame;

/** A CollectionEditor for disciplines. */
public class DisciplineCollectionEditor extends CollectionEditor implements AllowNullEditor {
   /**
    * Construct the editor.
    * @param frame  parent frame for the popup dialog
    */
   public DisciplineCollectionEditor(JFrame frame) {
      super(frame);
   }

   @Override
   Object[] getFullList() {
      // Without null the enum array is returned directly; with null a copy one slot longer is
      // built.
      if (!includeNull) {
         return Discipline.values();
      } else {
         //adding a null means that null items are valid for the discipline column
         Object[] arr = new Object[Discipline.values().length + 1];
         // Copies every constant; the last slot is left for the null entry, so null always sorts
         // after the disciplines.
         System.arraycopy(Discipline.values(), 0, arr, 0, arr.length - 1);
         arr[arr.length - 1] = null;
         return arr;
      }
   }

   @Override
   String getSelectionType() {
      return "Disciplines";
   }

   // whether a null entry is appended to the full list
   private boolean includeNull = false;

   @Override
   public void allowNullValue(boolean allowNull) {
      includeNull = allowNull;
   }

   /**
    * Always true here, unlike EnumCollectionEditor, which returns false.
    */
   @Override
   boolean allowNone() {
      return true;
   }
}
