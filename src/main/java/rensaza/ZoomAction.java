/*
 * Swing action that, when fired, asks the shared ChartActions to zoom in or out in the direction
 * fixed at construction.
 */
package rensaza;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

// command action
class ZoomAction extends AbstractAction {
    private boolean in;
    ChartActions actions;

    public ZoomAction(boolean in, ChartActions actions) {
        this.in = in;
        this.actions = actions;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        actions.zoom(in);
    }
}
