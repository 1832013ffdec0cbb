/*
 * Edits an enum cell with a combo box that lists every constant of the given type, and optionally
 * a placeholder string that stands for null. The placeholder is first at construction.
 * getCellEditorValue maps it back to null, and allowNullValue adds or removes it later. A null
 * placeholder text means no null entry is ever offered.
 */
package rensaza.table;

import javax.swing.JComboBox;

/**
 * EnumEditor displays an enum in a combo box and provides an
 * optional 'null' value
 */
public class EnumEditor extends ComboEditor implements AllowNullEditor {

   private final String nullValue;
   private final JComboBox combo;

   public EnumEditor(JComboBox combo, Class<? extends Enum> c, String nullValue) {
      super(combo);
      this.nullValue = nullValue;
      this.combo = combo;
      init(c);
   }

   private void init(Class<? extends Enum> c) {
      if (nullValue != null) combo.addItem(nullValue);
      Enum[] enumConstants = c.getEnumConstants();
      for (Enum e : enumConstants) {
         combo.addItem(e);
      }
      combo.setFocusable(false);
      combo.putClientProperty("JComboBox.isPopDown", Boolean.TRUE);

      // Short lists show every entry with no scrollbar: 5 constants plus a placeholder give 6
      // rows. Twelve or more constants keep the default row count.
      if (enumConstants.length < 12) {
         combo.setMaximumRowCount(enumConstants.length + (nullValue == null? 0 : 1));
      }
   }

   @Override
   public Object getCellEditorValue() {
      Object o = ((JComboBox)getComponent()).getSelectedItem();
      // Any String selection counts as the placeholder, since the other items are enum constants.
      if (o instanceof String) { //null placeholder
         return null;
      } else {
         return o;
      }
   }

   @Override
   public void allowNullValue(boolean allowNull) {
      if (allowNull) {
         if (nullValue != null && !hasNullValue()) {
            // A placeholder added again goes after the constants, not back at the top.
            combo.addItem(nullValue);
         }
      } else {
         if (hasNullValue()) {
            combo.removeItem(nullValue);
         }
      }
   }

   public void removeEnumOption(Enum option) {
      combo.removeItem(option);
   }

   private boolean hasNullValue() {
      if (nullValue == null) return(false);
      for (int i = 0; i < combo.getItemCount(); i++) {
         // Identity comparison matches the exact placeholder instance held in nullValue.
         if (combo.getModel().getElementAt(i) == nullValue) return(true);
      }
      return(false);
   }
}
