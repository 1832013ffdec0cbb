/*
 * Runs one refresh of the session database and then its charts off the event thread, and reports
 * the outcome on a status label and an optional button. doInBackground stores the start time and
 * any caught exception in fields; done runs afterwards and reads them. On success it shows the
 * start time and elapsed whole seconds; on failure it shows the error and, unless it is a
 * transient connection error, stops periodic refresh.
 */
package rensaza.refresh;

import java.awt.Color;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.SQLTransientConnectionException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingWorker;

import rensaza.userconnect.SbugsExceptionHandler;
import rensaza.userconnect.SbugsSession;

import util.SBException;

/**
 * Respond to database or Settings changes in a different process
 */
class DataRefreshTask extends SwingWorker {
	
	private final static Logger LOGGER = Logger.getLogger(DataRefreshTask.class.getName());

	private final JLabel jLabelRefresh;
	private final JButton jButtonRefresh;

	private Date time;
	private Exception ex;
	
	DataRefreshTask(JLabel jLabelRefresh, JButton jButtonRefresh) {
		this.jLabelRefresh = jLabelRefresh;
		this.jButtonRefresh = jButtonRefresh;
	}

	@Override
	public Object doInBackground() {
		try {
			// Holding the shared lock keeps this refresh from overlapping any other code that
			// synchronizes on the same object.
			synchronized(RefreshHelper.REFRESH_LOCK) {
				
				time = new Date();
				LOGGER.info("Refreshing data...");
				SbugsSession.getDb().refresh();

				LOGGER.info("Refreshing charts...");
				SbugsSession.getSession().getChartManager().refresh();
				
				LOGGER.info("... Refresh complete.");
				
			} 
		} catch(SQLException | SBException | IOException | RuntimeException x) {
			// Kept rather than rethrown so done can choose the message and decide whether to stop
			// the timer.
			ex = x;
			x.printStackTrace();			
		}
		return null;
	}

	@Override
	protected void done() {
		
		if (ex != null) {
			SbugsExceptionHandler.showStackError("Error during data refresh", ex);
			if (!(ex instanceof SQLTransientConnectionException)) {						
				// shut down refresh task, since those errors are probably permanent
				RefreshHelper.stopRefresh();
				jLabelRefresh.setText("Data refresh error");
			} else {
				jLabelRefresh.setText("Data refresh timeout");
			}
		} else {
			Date time2 = new Date();
			// Integer division truncates, so a 2500 ms refresh reports 2 and anything under one
			// second gives 0, which omits the suffix below.
			int secs = (int) ((time2.getTime() - time.getTime()) / 1000);
			String msg = "Updated: " + new SimpleDateFormat(RefreshHelper.TIME_FORMAT).format(time);

			if (secs > 0) {
				msg += " (" + secs + "s)";
			}
			
			jLabelRefresh.setText(msg);
			
			if (jButtonRefresh != null ) { 
				jButtonRefresh.setBackground(new Color(0x99, 0xff, 0x99));
			}
		}
	}

}
