package rensaza.table;

import model3.SBdb;

/**
 * An editor that can change its contents.
 */
public interface FillableEditor {
   /**
    * Implementations clear and reload their items from the given database.
    */
   void fill(SBdb sbdb);
}
