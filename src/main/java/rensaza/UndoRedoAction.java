/*
 * A Swing action that forwards each trigger to ChartActions.undoRedo, passing true for an undo
 * instance and false for a redo instance.
 */
package rensaza;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class UndoRedoAction extends AbstractAction
{
    private boolean undo;
    ChartActions actions;

    public UndoRedoAction(boolean undo, ChartActions actions)
    {
        this.undo = undo;
        this.actions = actions;
    }

    public void actionPerformed(ActionEvent e)
    {
        if(undo)
           actions.undoRedo(true);
        else
           actions.undoRedo(false);

    }
}
