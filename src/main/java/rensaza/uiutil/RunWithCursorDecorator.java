/*
 * Wraps a Runnable or Callable so that it runs on the caller's thread while a timer switches the
 * given component to a wait cursor once the task has run for 500 ms. Whether the task ends
 * normally or throws, the wrapper stops the timer and restores the default cursor.
 */
package rensaza.uiutil;

import java.awt.Component;
import java.awt.Cursor;
import java.util.concurrent.Callable;

/**
 * Creates task objects that show a wait cursor for operations taking longer
 * than 500 ms.
 */
public class RunWithCursorDecorator {

    private final Component component;
    private final int CURSOR_DELAY = 500;

    public RunWithCursorDecorator(Component c) {
        component = c;
    }

    public Runnable getRunnableWithCursor(Runnable task) {
        return () -> {
            // This shared flag, locked on itself, tells the timer task whether the wrapped task
            // has already ended.
            final boolean[] done = { false };
            java.util.TimerTask timerTask = new java.util.TimerTask() {
                @Override
                public void run() {
                    synchronized (done) {
                        if (!done[0]) {
                            component.setCursor(new Cursor(Cursor.WAIT_CURSOR));
                        }
                    }
                }
            };

            // A new timer, with its own background thread, is made for each run and cancelled in
            // finally.
            java.util.Timer timer = new java.util.Timer();
            try {
                timer.schedule(timerTask, CURSOR_DELAY);

                // A task that ends within 500 ms never shows the wait cursor; one that takes 800
                // ms shows it from 500 ms until it ends.
                task.run();
            } finally {
                // Cancel comes before the cursor reset, so a pending task cannot set the wait
                // cursor after the reset; done keeps a task already running from doing so.
                synchronized (done) {
                    done[0] = true;
                }
                timer.cancel();

                component.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            }
        };

    }

    public <T> Callable<T> getRunnableWithCursor(Callable<T> task) {
        return () -> {
            final boolean[] done = { false };
            java.util.TimerTask timerTask = new java.util.TimerTask() {
                @Override
                public void run() {
                    synchronized (done) {
                        if (!done[0]) {
                            component.setCursor(new Cursor(Cursor.WAIT_CURSOR));
                        }
                    }
                }
            };

            java.util.Timer timer = new java.util.Timer();
            try {
                timer.schedule(timerTask, CURSOR_DELAY);

                return task.call();
            } finally {
                // The order is the same as in the Runnable overload: the flag is set before the
                // timer is cancelled and the cursor is reset.
                synchronized (done) {
                    done[0] = true;
                }
                timer.cancel();

                component.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            }
        };

    }
}
