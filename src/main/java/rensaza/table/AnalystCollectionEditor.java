package rensaza.table;

import com.stratadata.model3.user.Userdef;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JFrame;

import rensaza.userconnect.SbugsExceptionHandler;

import model3.SBdb;

/**
 * A panel for selecting which analysts to include or exclude.
 *
 */
public class AnalystCollectionEditor extends CollectionEditor {

    /**
     * Sorted analyst picker for a table; it allows selecting none.
     */
    private final SBdb sbdb;
    //allow a restricted range of analysts (such as for bad rel prop table)
    private List<Userdef> restricted;

    /**
     * Create panel from parent frame
     *
     * @param parent (required)
     */
    public AnalystCollectionEditor(JFrame parent, SBdb sbdb) {
        super(parent);
        this.sbdb = sbdb;
    }

    /**
     * Optionally restrict the range of analyst to display
     *
     * @param analysts (may be null)
     */
    public void restrictList(List<Userdef> analysts) {
        restricted = analysts;
    }

    @Override
    Object[] getFullList() {

        // An empty restriction is treated as no restriction, so every user is listed instead of
        // none.
        if(restricted != null && restricted.isEmpty()) {
            restricted = null;
        }
        try {
            // The users are copied into a new list so that sorting does not reorder the list from
            // the database; a restricted list is sorted in place.
            List<Userdef> users = restricted != null ? restricted : new ArrayList<>(sbdb.getUsers());
            Collections.sort(users);
            return users.toArray();
        }
        catch(SQLException sql) {
            SbugsExceptionHandler.showStackError("SQL Error", sql);
            // A null result follows a database error that has already been reported to the user.
            return null;
        }
    }

    @Override
    String getSelectionType() {
        return "Analysts";
    }

    @Override
    boolean allowNone() {
        return true;
    }

}
