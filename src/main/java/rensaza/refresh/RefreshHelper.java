package rensaza.refresh;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.Timer;

/**
 * Periodically refreshes the database data and the charts using a Swing timer.
 */
public class RefreshHelper {

    /**
     * Milliseconds; zero or below means refresh is off. Static, so one interval is shared by the
     * whole application.
     */
    private static long REFRESH_INTERVAL = 0L;

    /** @return the frequency in milliseconds between refresh events */
    public static long getRefreshInterval() {
        return REFRESH_INTERVAL;
    }

    /**
     * Set the interval in milliseconds between refresh events. A value of zero
     * will disable refresh.
     * 
     * @param refreshInterval in milliseconds
     */
    public static void setRefreshInterval(long refreshInterval) {
        REFRESH_INTERVAL = refreshInterval;
    }

    private RefreshHelper() {
    }

    private static RefreshHelper helperInstance;
    /**
     * Shared with DataRefreshTask so that refresh work is serialized.
     */
    public static final Object REFRESH_LOCK = new Object();
    public static final String TIME_FORMAT = "HH:mm:ss";

    private Timer timer;
    private ActionListener timerListener;
    private DataRefreshTask currentRefreshTask;
    
    /**
     * begins a refresh process if REFRESH_INTERVAL > 0
     * 
     * @return true if refresh was started
     */
    public static boolean startRefresh(final JLabel jLabelRefresh) {

        // A non-positive interval also cancels any timer already running.
        if (REFRESH_INTERVAL <= 0L) {
            stopRefresh();
            jLabelRefresh.setText("Data refresh off");
            return false;
        }

        // stop any timer that is still running before replacing it
        stopRefresh();
        // A new instance per start means a listener from an earlier start never sees this run's
        // task.
        helperInstance = new RefreshHelper();
        helperInstance.timerListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                // Guards a tick that was already queued when stopRefresh cleared the instance.
                if (helperInstance == null) {
                    return;
                }
                // Ticks are skipped, not queued, while the previous task is still running, so at
                // most one task per instance runs at a time.
                if (helperInstance.currentRefreshTask != null && !helperInstance.currentRefreshTask.isDone()) {
                    Logger.getLogger(RefreshHelper.class.getName()).warning("Refresh task aborted because previous refresh was not done");
                    return;
                }
                helperInstance.currentRefreshTask = new DataRefreshTask(jLabelRefresh, null);
                jLabelRefresh.setText("Refreshing...");
                helperInstance.currentRefreshTask.execute();
            }
        };

        // Cast to int because Timer takes milliseconds as an int; the Timer repeats by default.
        helperInstance.timer = new Timer((int) REFRESH_INTERVAL, helperInstance.timerListener);
        helperInstance.timer.start();

        return true;
    }

    public static void stopRefresh() {
        if (helperInstance != null) {
            // Stopping the timer before dropping the instance keeps it from firing with no owner;
            // a task already running still finishes.
            helperInstance.timer.stop();
            helperInstance = null;
        }
    }

}
