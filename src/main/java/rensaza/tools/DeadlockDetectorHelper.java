/*
 * Runs the blocked-process check periodically. A Swing Timer starts a new DeadlockDetectorTask
 * every REFRESH_INTERVAL milliseconds, and one check also runs immediately on start. The static
 * helperInstance holds the timer and the task in flight, and stopDeadlockDetection clears it. The
 * interval must be set before startDeadlockDetection, because the timer reads it only when it is
 * created.
 */
package rensaza.tools;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Logger;

import javax.swing.Timer;

public class DeadlockDetectorHelper {
    private static long MSECPERMINUTE = 1000*60;
    private static long REFRESH_INTERVAL = DeadlockDetectorHelper.MSECPERMINUTE; // refresh interval in milliseconds

    // Interval is exposed in whole minutes
    public static float getRefreshInterval() {
        // The division is on longs, so the result is whole minutes; 90000 ms gives 1.
        return DeadlockDetectorHelper.REFRESH_INTERVAL / DeadlockDetectorHelper.MSECPERMINUTE;
    }

    public static void setRefreshInterval(float refreshInterval) {
        // The cast applies to refreshInterval before the multiplication, so fractions are dropped.
        // For example, 2.5 becomes 2, giving 120000 ms, and 0.5 becomes 0, which makes
        // startDeadlockDetection refuse to start.
        DeadlockDetectorHelper.REFRESH_INTERVAL = (int) refreshInterval * DeadlockDetectorHelper.MSECPERMINUTE;
    }

    private DeadlockDetectorTask currentTask = null;
    private static DeadlockDetectorHelper helperInstance;
    private Timer timer;
    private ActionListener timerListener;

    private DeadlockDetectorHelper() {

    }
    
    /**
     * Starts the deadlock detection
     */
    public static boolean startDeadlockDetection() {
        // A zero or negative interval disables detection and creates no timer.
        if(REFRESH_INTERVAL <= 0) {
            return false;
        }
        
        helperInstance = new DeadlockDetectorHelper();

        helperInstance.timerListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // A tick is skipped while the previous query is still running, so checks do not
                // pile up when the database is slow.
                if (helperInstance.currentTask != null && !helperInstance.currentTask.isDone()) {
                    // Don't start a new check if the previous task is not done
                    Logger.getLogger(DeadlockDetectorHelper.class.getName()).warning("Deadlock detection task aborted because previous refresh was not done");
                    return;
                }

                helperInstance.currentTask = new DeadlockDetectorTask();
                helperInstance.currentTask.execute();
            }
        };

        // The Swing Timer fires on the event dispatch thread, and its first tick comes only after
        // one full interval. That is why the next two lines run an initial check right away.
        helperInstance.timer = new Timer((int)REFRESH_INTERVAL, helperInstance.timerListener);
        helperInstance.timer.start();
        helperInstance.currentTask = new DeadlockDetectorTask();
        helperInstance.currentTask.execute();
        return true;
    }

    /**
     * Stops the deadlock detection
     */
    public static void stopDeadlockDetection() {
        if (helperInstance != null) {
            // Stopping the timer prevents further ticks, but a task already running still finishes
            // and its done method still runs. Clearing the instance lets a later start build a
            // fresh one.
            helperInstance.timer.stop();
            helperInstance = null;
        }
    }    
}
