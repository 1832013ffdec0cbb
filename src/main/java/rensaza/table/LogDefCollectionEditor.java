/*
 * Supplies a CollectionEditor with the database's log default abbreviations, sorted
 * alphabetically. It is labelled "Wireline Log Defaults", passes "<all available>" to the
 * superclass, and allows a none choice.
 */
package rensaza.table;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JFrame;

import rensaza.FrameRensaza;

import model3.SBdb;

public class LogDefCollectionEditor extends CollectionEditor {

    private final SBdb sbdb;

    public LogDefCollectionEditor(JFrame parent, SBdb sbdb) {
        super(parent, "<all available>");
        this.sbdb = sbdb;
    }

    @Override
    Object[] getFullList() {
        try {
            // Sorts a new list, so the collection returned by sbdb keeps its order. On
            // SQLException the error is shown and null is returned instead of an array.
            ArrayList<String> defs = new ArrayList<>(sbdb.getLogDefAbrs());
            Collections.sort(defs);
            return defs.toArray();
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
            return null;
        }
    }

    @Override
    String getSelectionType() {
        return "Wireline Log Defaults";
    }

    @Override
    boolean allowNone() {
        return true;
    }

}
