package model3.wellinterp;

import java.sql.SQLException;
import java.util.Observable;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import model3.SBdb;

/**
 * An undoable change of a well's interpretation. Undo and redo change the database; the undo
 * manager then commits and tells the interpretation's observers about the changed item.
 */
@SuppressWarnings("deprecation")
public class InterpEdit<T> extends AbstractUndoableEdit {

    /** A database step of an edit. */
    public interface Step {
        /**
         * A step may throw any exception; undo and redo wrap it as the cause of a
         * CannotUndoException or CannotRedoException.
         */
        void run() throws Exception;
    }

    private final SBdb db;
    private final Observable interp;
    private final T item;
    private final String name;
    private final Step undoStep;
    private final Step redoStep;

    public InterpEdit(SBdb db, Observable interp, T item, String name, Step undoStep, Step redoStep) {
        this.db = db;
        this.interp = interp;
        this.item = item;
        this.name = name;
        this.undoStep = undoStep;
        this.redoStep = redoStep;
    }

    /** The item changed, which observers are told about. */
    public T getNotifier() {
        return item;
    }

    @Override
    public String getPresentationName() {
        return name;
    }

    @Override
    public void undo() throws CannotUndoException {
        // super.undo throws if the edit cannot be undone, and otherwise marks it undone before the
        // step runs, so a failing step still leaves it marked undone.
        super.undo();
        try {
            undoStep.run();
        } catch (Exception e) {
            CannotUndoException cue = new CannotUndoException();
            cue.initCause(e);
            throw cue;
        }
    }

    @Override
    public void redo() throws CannotRedoException {
        // super.redo throws if the edit cannot be redone, and otherwise marks it done before the
        // step runs.
        super.redo();
        try {
            redoStep.run();
        } catch (Exception e) {
            CannotRedoException cre = new CannotRedoException();
            cre.initCause(e);
            throw cre;
        }
    }

    /** Commits the undone or redone change and notifies the interpretation's observers. */
    public void doCommitAndNotify() throws SQLException {
        // Commits only when connected; the observers are notified either way.
        if (db.isConnected()) {
            db.commit();
        }
        // Observable notifies its observers only if the interpretation has been marked changed
        // with setChanged.
        interp.notifyObservers(item);
    }
}
