package rensaza.chart.component;

import java.sql.SQLException;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

import rensaza.userconnect.SbugsExceptionHandler;

import model3.wellinterp.InterpEdit;

/**
 * Undo manager that commits InterpEdit changes after each undo or redo. Other edit types are
 * undone and redone unchanged.
 */
public class SbugsUndoManager extends UndoManager {

    @Override
    public synchronized void undo() throws CannotUndoException {

        // The edit has to be taken before super.undo, because undoing moves the manager's position
        // and editToBeUndone would then return a different edit.
        UndoableEdit edit = editToBeUndone(); // get edit that will be undone
        
        super.undo(); // FIRST undo

        // The commit runs only after a successful undo. If undo throws CannotUndoException,
        // nothing is committed.
        doInterpEditCommitAndNotify(edit); // commit undone edit
        
    }

    @Override
    public synchronized void redo() throws CannotRedoException {
        
        UndoableEdit edit = editToBeRedone(); // get edit that will be redone
        
        super.redo(); // FIRST redo

        doInterpEditCommitAndNotify(edit); // commit redone edit
        
    }
    
    private void doInterpEditCommitAndNotify(UndoableEdit edit) {

        if(edit instanceof InterpEdit iEdit) {
            
            // commit the undone/redone interp edit
            try {
                iEdit.doCommitAndNotify();
            } catch (SQLException sqlE) {
                SbugsExceptionHandler.showStackError(sqlE);
            }
            
        }
        
    }
    
}
