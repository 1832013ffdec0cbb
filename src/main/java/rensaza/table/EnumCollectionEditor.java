package rensaza.table;

import com.stratadata.model3.event.EventType;

import javax.swing.JFrame;

/** A CollectionEditor for the constants of an enum type. */
public class EnumCollectionEditor extends CollectionEditor {
   private final Class<? extends Enum> c;

   /**
    * Construct the editor.
    * @param parent  parent frame for the popup dialog
    * @param c       the enum type whose constants are listed
    */
   public EnumCollectionEditor(JFrame parent, Class<? extends Enum> c) {
      super(parent);
      this.c = c;
   }

   @Override
   Object[] getFullList() {
      // Returns the constants in declaration order.
      return c.getEnumConstants();
   }

   @Override
   String getSelectionType() {
      // Identity comparison on the class; every other enum gets the generic label "types".
      if (c == EventType.class) {
         return "event types";
      } else {
         return "types";
      }
   }

   /**
    * No "none" entry is offered for enums.
    */
   @Override
   boolean allowNone() {
      return false;
   }
}
