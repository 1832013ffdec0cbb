package rensaza.uiutil.waitcursor;

import java.awt.Cursor;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import jsbchart.panel.spatial.LayerShape;

/**
 * This class shows a glass panel with a waiting cursor after a short delay.
 * 
 * <p>
 * The way it works is:
 * <ul>
 *   <li> when showGlassPaneDelayed() is called, a timer is started in another thread
 *   <ul>
 *     <li> if the timer runs out before hideGlassPane() was called, the glass panel becomes
 *          visible and the wait cursor becomes visible
 *     <li> else the glass panel is never shown
 *     <li> the intended purpose is to prevent the GUI from "flickering"
 *          when an operation is really fast.
 *   </ul>           
 *   <li> the client should guarantee consistent calls to showGlassPaneDelayed() and hideGlassPane()
 *        in pairs, otherwise the glass panel could get stuck.
 * </ul>
 */
public class GlassPaneTimer {
  /**
   * Never used in this class.
   */
  private static final Logger LOGGER = 	Logger.getLogger(LayerShape.class.getName()); 
  private final GlassPaneWrapper panel;
  /**
   * The java.util.Timer of the current show. Once cancelled it can't schedule again, so
   * showGlassPaneDelayed creates a new one each time.
   */
  private Timer t;
  private TimerTask pending;
  
  public GlassPaneTimer(GlassPaneWrapper panel) {
     this.panel = panel;

     t = new Timer();
  }
  

  /**
   * Schedule a glass panel to be shown. If it is not canceled
   * by calling {@link #hideGlassPane()} then the panel will be shown
   * and the wait cursor become visible.
   */
  public synchronized void showGlassPaneDelayed() {
    // Shows the panel after 250 ms unless hideGlassPane cancels first. The timer thread hands the
    // show to the Swing event thread.
    t.cancel();
    t = new Timer();
    pending = new TimerTask(){
      @Override
      public void run() {
        SwingUtilities.invokeLater(() -> {
          synchronized (GlassPaneTimer.this) {
            if (pending == this) {
              GlassPaneTimer.this.showGlassPane();
            }
          }
        });
      }
    };
    t.schedule( pending,250);  
  }
  
    
  /**
   * Hide the glass panel and make normal cursor visible.
   * <p>
   * It must be consistently called after {@link #showGlassPaneDelayed()}
   * to prevent the glass panel from staying visible.
   */
  public synchronized void hideGlassPane() {
    // Cancels any pending show and kills the current timer. The hide still runs even if the panel
    // was never shown.
    pending = null;
    t.cancel();
    panel.hideGlassPanel();
    panel.setCursor( Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR) ); 
  }

  
  
  
  /**
   * Show glass panel and make the wait cursor visible.
   */
  private void showGlassPane() {
    panel.showGlassPanel();
    panel.setCursor( Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) ); 
  }
}
