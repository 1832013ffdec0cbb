package rensaza.uiutil.waitcursor;

import java.awt.Component;
import java.awt.Cursor;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Logger;

import jsbchart.panel.spatial.LayerShape;

/**
* This class sets a wait cursor on a component after a short delay.
* 
* <p>
* The way it works is:
* <ul>
*   <li> when setWaitCursorDelayed() is called, a delaying timer is started in another thread
*   <ul>
*     <li> if the timer runs out before setDefaultCursor() was called, the wait cursor
*          becomes visible on the provided component
*     <li> else the cursor is never changed
*     <li> the intended purpose is to prevent the GUI from "flickering"
*          when an operation is really fast.
*   </ul>           
*   <li> the client should guarantee consistent calls to setWaitCursorDelayed() and setDefaultCursor()
*        in pairs, otherwise the cursor could get stuck.
* </ul>
*/
public class WaitCursorTimer {
  /**
   * Never used in this class.
   */
  private static final Logger LOGGER = 	Logger.getLogger(LayerShape.class.getName()); 
  private final Component component;
  /**
   * setDefaultCursor cancels this Timer and replaces it with a new one, so each instance
   * can be used for repeated delayed cursors.
   */
  private Timer t;
  private TimerTask pending;
  
  public WaitCursorTimer(Component comp) {
    this.component = comp;
    this.t = new Timer();
  }

  /**
  * Schedule a component to be set to a wait/progess cursor. If it is not canceled within the timeout then
  * the cursor will be changed to the wait cursor.
  */
  public synchronized void setWaitCursorDelayed() {
    // After 250 ms the wait cursor is set from the timer thread unless cancelled first.
    pending = new TimerTask(){
      @Override
      public void run() {
        synchronized (WaitCursorTimer.this) {
          if (pending == this) {
            WaitCursorTimer.this.setWaitCursor();
          }
        }
      }
    };
    t.schedule( pending,250);  
  }


  /**
  * Cancel the timer and make normal cursor visible.
  * <p>
  * It must be consistently called after {@link #setWaitCursorDelayed()}
  * to prevent the wait cursor from staying visible.
  */
  public synchronized void setDefaultCursor() {
    pending = null;
    t.cancel();
    t = new Timer();
    // Resets to the default cursor, not to the component's earlier cursor.
    component.setCursor( Cursor.getDefaultCursor() ); 
  }


  /**
  * Make the wait cursor visible.
  */
  private void setWaitCursor() {
    component.setCursor( Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) ); 
  }
}
