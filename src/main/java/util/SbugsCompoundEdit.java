package util;

import java.sql.SQLException;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoableEdit;

/**
 * A named group of edits undone and redone together.
 */
public class SbugsCompoundEdit extends CompoundEdit {

    private final String name;

    public SbugsCompoundEdit(String name) {
        this.name = name;
    }

    @Override
    public String getPresentationName() {
        return name;
    }

    /** Carries out, in order, the edits of the group that are {@link SbugsEdit}s. */
    public void doEdits() throws SBException, SQLException {
        // edits is CompoundEdit's list in the order the edits were added. Other edit types are
        // skipped. An exception stops the loop, leaving earlier edits done.
        for (UndoableEdit e : edits) {
            if (e instanceof SbugsEdit) {
                ((SbugsEdit) e).doEdit();
            }
        }
    }
}
