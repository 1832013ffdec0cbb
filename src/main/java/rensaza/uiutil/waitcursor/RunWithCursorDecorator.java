package rensaza.uiutil.waitcursor;

import java.awt.Component;
import java.awt.Cursor;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

/**
 * This class decorates Runnable and Callable instances so that when the given
 * Runnable/Callable runs longer than 0.5s, the provided Swing component's 
 * cursor will be switched to the WAIT cursor.
 * 
 * In effect, this handles the display of the WAIT cursor while the app
 * gets data from the DB or does other long-running work.
 * 
 * The basic form of usage is:
 * 
 * RunWithCursorDecorator swingCompCursorHelper = new RunWithCursorDecorator(swingCompRef);
 * t = swingCompCursorHelper.getRunnableWithCursor(task);
 * 
 * Because a method reference can fit both Runnable and Callable, it is good to specify
 * the Runnable/Callable type explicitly:
 * 
 * t = swingCompCursorHelper.getRunnableWithCursor((Callable<Object>) clazz::doThat);
 * t = swingCompCursorHelper.getRunnableWithCursor((Runnable) clazz::doThis);
 */

public class RunWithCursorDecorator 
{
  private final Component component;
  /**
   * Milliseconds before the wait cursor appears; faster tasks never change it.
   */
  private final int CURSOR_DELAY = 500;
  
  public RunWithCursorDecorator(Component c) {
    this.component = c;
  }

  public Runnable getRunnableWithCursor(Runnable task) {
    // A new Timer thread per run, cancelled in finally, so the cursor is restored even if the task
    // throws.
    Runnable rv = () -> {
      final boolean[] done = { false };
      TimerTask timerTask = new TimerTask() {
      @Override
        public void run() {
         // Runs on the timer thread, not the Swing event thread.
         synchronized (done) {
           if (!done[0]) {
             component.setCursor(new Cursor(Cursor.WAIT_CURSOR));
           }
         }
        }
      };
      Timer timer = new Timer();
      try {
        timer.schedule(timerTask, CURSOR_DELAY);
        task.run();
      }
      finally {
        synchronized (done) {
          done[0] = true;
        }
        timer.cancel();
        // Always resets to the default cursor, not the cursor the component had before.
        component.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      }
    };
    return rv;
  }

  // Use this one if anything to return
  public <T> Callable<T> getRunnableWithCursor(Callable<T> task) {
    Callable<T> rv = () -> {
      final boolean[] done = { false };
      TimerTask timerTask = new TimerTask() {
      @Override
        public void run() {
         synchronized (done) {
           if (!done[0]) {
             component.setCursor(new Cursor(Cursor.WAIT_CURSOR));
           }
         }
        }
      };
      Timer timer = new Timer();
      try {
        timer.schedule(timerTask, CURSOR_DELAY);
        // The result or exception from call passes through unchanged after the cursor reset.
        return task.call();
      }
      finally {
        synchronized (done) {
          done[0] = true;
        }
        timer.cancel();
        component.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      }
    };
    return rv;
  }
}
