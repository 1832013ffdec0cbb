package rensaza.uiutil.waitcursor;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JRootPane;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

/**
 * Utility to wrap an existing action listener with code that runs around the main
 * action that:
 * * after a delay of CURSOR_CHANGE_DELAY ms, sets a wait cursor and shows the glass pane
 *   (if one can be found for the component)
 * * after completing the main action, returns to the default cursor and hides the glass pane
 * 
 * Note that the glass pane should be initialized and set before calling createListener, since it is looked up only once.
 * 
 * @see #createListener
 */
public class WaitCursorListenerFactory {
  public static final int CURSOR_CHANGE_DELAY = 250;
  
  private WaitCursorListenerFactory() {
  }
  
  /**
   * Get a new ActionListener which within the action will attempt to display a wait cursor and glass pane, then run the main action and clear the glass pane and return to the default cursor.
   * @param component Component to find nearest glass pane on.
   * @param mainActionListener ActionListener to call while the wait cursor is armed.
   * @return a new ActionListener to be used in place of mainActionListener.
   */
  public static ActionListener createListener(Component component, ActionListener mainActionListener) {
    // Looked up once, when the listener is created, not on each action.
    Component glassPane = null;
    if (component instanceof RootPaneContainer) {
      glassPane = ((RootPaneContainer) component).getGlassPane();
    }
    else {
      // not a root container, find top level pane and get glass pane from there
      JRootPane rootPane = SwingUtilities.getRootPane(component);
      if (rootPane != null) {
        glassPane = rootPane.getGlassPane();
      }
    }
    final boolean isGlassPaneComponent = glassPane != null;
    // With no glass pane found, the cursor is set on the component itself and nothing is shown or
    // hidden.
    final Component componentForListener = glassPane != null ? glassPane : component;
    ActionListener actionListener = new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent ae) {
        final boolean[] done = { false };
        TimerTask timerTask = new TimerTask() { 
          @Override
          public void run() {
            synchronized (done) {
              if (done[0]) {
                return;
              }
              componentForListener.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
              if (isGlassPaneComponent) {
                // Shown from the timer thread, not the Swing event thread.
                componentForListener.setVisible(true);
              }
            }
          }
        };
        Timer timer = new Timer();
        try {
          timer.schedule(timerTask, CURSOR_CHANGE_DELAY);
          // Runs on the caller's thread, normally the event thread, so the glass pane can't
          // repaint until this returns.
          mainActionListener.actionPerformed(ae);
        }
        finally {
          synchronized (done) {
            done[0] = true;
          }
          timer.cancel();
          // finally also restores the cursor and hides the glass pane if the action throws.
          componentForListener.setCursor(Cursor.getDefaultCursor());
          if (isGlassPaneComponent) {
            componentForListener.setVisible(false);
          }
        }
      }
    
    };
    return actionListener;
  }
}
