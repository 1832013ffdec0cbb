package util;

import java.sql.SQLException;
import javax.swing.undo.AbstractUndoableEdit;

/**
 * An undoable change that is first carried out by {@link #doEdit()} (e.g. when its compound
 * edit runs {@link SbugsCompoundEdit#doEdits()}).
 */
public abstract class SbugsEdit extends AbstractUndoableEdit {

    /** Carries out the change. */
    public abstract void doEdit() throws SBException, SQLException;
}
