package rensaza.table;

import javax.swing.JComboBox;

import model3.IGDIntervalZone;

public class HierarchyEditor extends ComboEditor {

   private int igdType;

   /** Constructs an editor around the given combo box. */
   public HierarchyEditor(JComboBox combo) {
      super(combo);
      combo.setFocusable(false);
   }

   /** Loads the list with the hierarchy names. */
   public void fill(int igdType) {
      // Skips the reload when the type is unchanged; since the field starts at 0, fill(0) before
      // any other call leaves the list empty.
      if (igdType == this.igdType) return;
      ((JComboBox) editorComponent).removeAllItems();
      for (String name : IGDIntervalZone.getHierNames(igdType)) {
         ((JComboBox) editorComponent).addItem(name);
      }
      this.igdType = igdType;
   }

   @Override
   public Object getCellEditorValue() {
      // Returns the 1-based position, e.g. the first name gives 1; with nothing selected the index
      // is -1 so this yields 0.
      return (((JComboBox) editorComponent).getSelectedIndex() + 1);
   }

}
