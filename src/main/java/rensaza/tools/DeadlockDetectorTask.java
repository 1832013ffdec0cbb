/*
 * A one-shot SwingWorker that checks the session database for blocked processes. When that
 * database is MS SQL Server, doInBackground reads the nt_username of every row in
 * master.sys.sysprocesses with blocked > 0, off the event thread. done then runs on the event
 * thread. It either shows those users in a warning with a beep, or prints a timestamped all-clear.
 * On failure, it stops the periodic detection through DeadlockDetectorHelper and shows the error.
 * For any other database type, no query runs and the all-clear is printed.
 */
package rensaza.tools;

import com.stratadata.model3.db.DBType;

import java.awt.Toolkit;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import rensaza.userconnect.SbugsExceptionHandler;
import rensaza.userconnect.SbugsSession;

import model3.SBdb;

/**
 * Checks for blocked processes on sbdbs running on Microsoft SQL Server
 *
 */
class DeadlockDetectorTask extends SwingWorker {
    private static final Logger LOGGER = Logger.getLogger(DeadlockDetectorTask.class.getName());
    /**
     * Carries a failure from the background thread to done, since doInBackground does not rethrow
     * it.
     */
    private Exception ex;
    /**
     * Filled in doInBackground and read only in done, which SwingWorker runs after the background
     * work finishes.
     */
    private final List<String> blockedUsers = new ArrayList<>();

    @Override
    public Object doInBackground() {
        SBdb db = SbugsSession.getSession().getDB();
        // For any other database type the list stays empty, so done reports no deadlock.
        if (db.getDBType() == DBType.MSSQLSERVER) {                    
            // Try-with-resources closes the statement, and with it the result set, even when
            // reading fails.
            try (Statement stmt = db.getDatabase().createStatement()) {
                String sql =
                    "SELECT nt_username "+
                    "FROM master.sys.sysprocesses "+
                    "WHERE blocked > 0";                    
                // Each row is one blocked process, so a user with several blocked processes
                // appears several times.
                ResultSet rs = stmt.executeQuery(sql);
                while (rs.next()) {
                    blockedUsers.add(rs.getString("nt_username")); //The NT_Username is the logged in Windows user account
                }
            } catch (SQLException | RuntimeException x) {
                ex = x;
                x.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void done() {
        if (ex != null) {
            // Detection is stopped before the error dialog is shown, so no further ticks repeat
            // the same failing query.
            DeadlockDetectorHelper.stopDeadlockDetection();
            SbugsExceptionHandler.showStackError("Error during deadlock detection", ex);
        } else {
            if (!blockedUsers.isEmpty()) {
                // Builds the message with one user name per line after the heading.
                String msg = "Deadlock Detected!\nThe following users are affected: ";
                for (String s: blockedUsers) {
                    msg += "\n" + s;
                }
                Toolkit.getDefaultToolkit().beep(); 
                JOptionPane.showMessageDialog(null, msg, "Deadlock", JOptionPane.WARNING_MESSAGE);
            } else {
                // Prints the check time as HH:mm:ss, for example "No deadlock detected at:
                // 14:05:09".
                System.out.println("No deadlock detected at: " + new SimpleDateFormat("HH:mm:ss").format(Calendar.getInstance().getTime()));
            }
        }
    }
}
