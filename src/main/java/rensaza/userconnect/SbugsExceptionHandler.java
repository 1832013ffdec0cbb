/*
 * Turns throwables into Swing messages for the user: permission, invalid-field and IO errors get a
 * simple dialog, SQL errors recognised as network errors lead to a reconnect-or-exit prompt, and
 * anything else rolls back the shared database session unless it has already rolled back, then
 * shows a stack-error dialog. The boolean result tells callers whether a reconnection succeeded,
 * so they can retry their database work. As the uncaught-exception handler it always reports on
 * the Swing event thread, switching to it with invokeAndWait when needed.
 */
package rensaza.userconnect;

import java.awt.Component;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import model3.exception.SuppressedSQLException;

import util.InvalidFieldException;
import util.SBPermissionException;
import util.exception.StackError;

/**
 * Custom exception handling for SB
 *
 */
public class SbugsExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final Logger LOGGER = Logger.getLogger(SbugsExceptionHandler.class.getName());
    private static final String DIALOG_ERROR_MESSAGE = "Error opening dialog";

    /**
     * 
     * Parse an exception, if it is from a common source, show a more meaningful
     * message
     * 
     * In the case of permissions errors, show a simple message to the user.
     * 
     * @param msg The error message
     * @param ex The exception to be displayed
     * @param componentForMessages The parent component for the pane
     * @return true if a network error was resolved by reconnecting, so that
     * subsequent calls to the DB will work; false otherwise.
     */
    public static boolean showStackError(String msg, Throwable ex, Component componentForMessages) {

        // A RuntimeException is unwrapped one level only; a permission exception nested deeper
        // takes the generic path.
        if ((ex instanceof SBPermissionException)
                || (ex instanceof RuntimeException && ex.getCause() instanceof SBPermissionException)) {
            String str = ex.getMessage();
            JOptionPane.showMessageDialog(componentForMessages, str, "StrataBugs Permissions", JOptionPane.WARNING_MESSAGE);

            // These dialog-only branches neither roll back nor reconnect, so they return false.
            return false;
        } else if (ex instanceof InvalidFieldException) {
            String str = ex.getMessage();
            JOptionPane.showMessageDialog(componentForMessages,
                    str,
                    "StrataBugs Warning",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        } else if (ex instanceof IOException) {

            JOptionPane.showMessageDialog(componentForMessages,
                    "File error: " + ex.getMessage(),
                    "File Error",
                    JOptionPane.ERROR_MESSAGE);

            return false;
        } else {

            boolean doRollback = true;
            SQLException sqlEx = null;

            // Only the exception itself or its direct cause is checked for a SQLException.
            if (ex instanceof SQLException) {

                sqlEx = (SQLException) ex;
            } else if (ex.getCause() instanceof SQLException) {

                sqlEx = (SQLException)ex.getCause();
            }

            // The network path skips rollback and the stack dialog; the reconnect result becomes
            // the return value.
            if (sqlEx != null && SbugsSession.isNetworkError(sqlEx)) {

                return handleNetworkError(sqlEx);
            } else {

                if (ex instanceof SuppressedSQLException) {

                    // Suppress rollback for any errors that have already rolled back
                    SuppressedSQLException sse = (SuppressedSQLException) ex;
                    // An exception that reports it has already rolled back is not rolled back a
                    // second time.
                    doRollback = !sse.hasRolledBack();
                }
                
                // Rollback happens only when a session database exists.
                if (doRollback && SbugsSession.getDb() != null) {
                    
                    SbugsSession.getDb().doRollback();
                }

                StackError.showStackError(msg, ex);
            
                return false;
            }
        }
    }

    /**
     * @see #showStackError(java.lang.String, Throwable, Component) 
     */
    public static boolean showStackError(String msg, Throwable ex) {
        return showStackError(msg, ex, null);
    }

    /**
     * @see #showStackError(java.lang.String, Throwable, Component) 
     */
    public static void showStackError(Throwable ex) {
        showStackError(null, ex, null);
    }

    /**
     * @see #showStackError(java.lang.String, Throwable, Component) 
     */
    public static void showStackError(Throwable ex, Component component) {
        showStackError(null, ex, component);
    }

    public static void showDialogStackError(Throwable ex, Component component) {
        
        // Same as the two-argument form with a component, using a fixed dialog-error message.
        showStackError(DIALOG_ERROR_MESSAGE, ex, component);
    }

    /**
     * Print the stack trace, and prompt user to choose reconnect or exit.
     *
     */
    private static boolean handleNetworkError(Throwable e) {

        boolean ok = true;

        e.printStackTrace();

        LOGGER.log(Level.WARNING, "Network Error detected, attempting reconnection. Messge was: " + e.getMessage());

        // The modal prompt blocks the calling thread until the user chooses OK or Cancel.
        int d = JOptionPane.showConfirmDialog(null,
                e.getMessage() + "\nPlease check your network connection before continuing.\n\n"
                + "Press 'OK' to attempt StrataBugs reconnection, or 'Cancel' to exit from StrataBugs.",
                "Database Connection Error",
                JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.ERROR_MESSAGE);

        if (d == JOptionPane.OK_OPTION) {

            System.out.println("Attempting to reconnect database...");
            
            try {
                
                // A false result without an exception shows no message and returns false.
                ok = SbugsSession.attemptReconnection();
                
                if (ok) {
                    
                    JOptionPane.showMessageDialog(null,
                        "Connection re-established.",
                        "Connection",
                        JOptionPane.WARNING_MESSAGE);
                }
            } catch (Exception ex) {
                // If the reconnection error is itself a network error, this call prompts again
                // through handleNetworkError; its result is ignored and false is returned.
                showStackError("Error reconnecting database\nAfter error: " + e.getMessage(), ex);
                ok = false;
            }
        } else {

            LOGGER.severe("Failed to handle network error - exiting");
            // Cancel ends the JVM with status 0.
            System.exit(0);
            ok = false;
        }

        return ok;
    }

    @Override
    public void uncaughtException(Thread t, final Throwable e) {

        if (SwingUtilities.isEventDispatchThread()) {

            // On the event thread the error is shown at once, with no message text.
            showStackError(e);
        } else {

            try {
                // invokeAndWait blocks the failing thread until the dialog is dismissed; the
                // message names that thread.
                SwingUtilities.invokeAndWait(() -> {
                    String message = "Exception occurred in thread: " + t.getName();
                    showStackError(message, e);
                });
            } catch (InterruptedException ie) {

                // The interrupt flag is restored so code further up the thread can see it.
                Thread.currentThread().interrupt();
            } catch (InvocationTargetException ite) {

                // If showing the error throws, only its cause is printed; nothing is rethrown.
                ite.getCause().printStackTrace();
            }
        }
    }
}
