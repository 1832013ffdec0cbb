package rensaza.userconnect;

import java.awt.Component;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import model3.exception.SuppressedSQLException;

import util.InvalidFieldException;
import util.SBPermissionException;
import util.exception.StackError;

/**
 * Very basic exception handler for RensaZa
 */
public class SbugsExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final Logger LOGGER = Logger.getLogger(SbugsExceptionHandler.class.getName());
    private static final String DIALOG_ERROR_MESSAGE = "Error opening dialog";

    /**
     * Handle exception (can pass a component for the
     * centring of dialogs, etc.).
     *
     * @param msg  A message passed on to the stack error display.
     * @param ex   A caught exception object to be handled.
     * @param c    A component to be used for the centring of any 
     *             dialogs to be shown.
     */
    public static void showStackError(String msg, Throwable ex, Component c) {
        // Permission errors are also recognised when wrapped directly in a RuntimeException, but
        // only one level deep.
        if (ex instanceof SBPermissionException || (ex instanceof RuntimeException && ex.getCause() instanceof SBPermissionException)) {
            JOptionPane.showMessageDialog(c, ex.getMessage(), "StrataBugs Permissions", JOptionPane.WARNING_MESSAGE);
        } else if (ex instanceof InvalidFieldException) {
            JOptionPane.showMessageDialog(c, ex.getMessage(), "StrataBugs Warning", JOptionPane.ERROR_MESSAGE);
        } else if (ex instanceof IOException) {
            JOptionPane.showMessageDialog(c, "File error: " + ex.getMessage(), "File Error", JOptionPane.ERROR_MESSAGE);
        } else {
            SQLException sqlEx = null;
            if (ex instanceof SQLException) {
                sqlEx = (SQLException) ex;
            } else if (ex.getCause() instanceof SQLException) {
                sqlEx = (SQLException) ex.getCause();
            }
            if (sqlEx != null && SbugsSession.isNetworkError(sqlEx)) {
                // Network errors skip rollback and the stack dialog; the user chooses between
                // reconnecting and exiting.
                handleNetworkError(sqlEx);
            } else {
                // By default, we attempt to rollback the database when exceptions are thrown
                // Unfortunately this could potentially occur mid transaction so we also apply guard
                // whereby exception handlers can indicate that the DB should not be rolled back
                boolean doRollback = true;
                if (ex instanceof SuppressedSQLException) {
                    SuppressedSQLException sqe = (SuppressedSQLException) ex;
                    // A SuppressedSQLException that has already rolled back is not rolled back a
                    // second time.
                    doRollback = !sqe.hasRolledBack();
                }
                // Rollback is skipped when no session database exists yet, for example during
                // early startup.
                if (doRollback && SbugsSession.getDb() != null) {
                    SbugsSession.getDb().doRollback();
                }
                StackError.showStackError(msg, ex);
            }
        }
    }

    /**
     * Handle exception.
     *
     * @param msg  A message passed on to the stack error display.
     * @param ex   A caught exception object to be handled.
     */
    public static void showStackError(String msg, Throwable ex) {
        showStackError(msg, ex, null);
    }

    /**
     * Handle exception.
     *
     * @param ex   A caught exception object to be handled.
     */
    public static void showStackError(Throwable ex) {
        showStackError(null, ex, (Component) null);
    }

    /**
     * Handle exception (can pass a component for the
     * centring of dialogs, etc.).
     *
     * @param ex   A caught exception object to be handled.
     * @param c    A component to be used for the centring of any 
     *             dialogs to be shown.
     */
    public static void showStackError(Throwable ex, Component c) {
        showStackError(null, ex, c);
    }
    public static void showDialogStackError(Throwable ex, Component c) {
        showStackError(DIALOG_ERROR_MESSAGE, ex, c);
    }

    
    /**
     * Cancel or closing the dialog ends the application with status 0. A failed reconnect attempt
     * re-enters showStackError, which can bring this dialog up again.
     */
    private static void handleNetworkError(Exception e) {
          e.printStackTrace();
          int option = JOptionPane.showConfirmDialog(null
                  , e.getMessage() + "\nPlease check your network connection before continuing.\n\nPress 'OK' to attempt StrataBugs reconnection, or 'Cancel' to exit from StrataBugs."
                  , "Database Connection Error"
                  , JOptionPane.OK_CANCEL_OPTION
                  , JOptionPane.ERROR_MESSAGE);
          if (option == JOptionPane.OK_OPTION) {
              System.out.println("Attempting to reconnect database...");
              try {
                  // Attempt to reopen connection
                  if (SbugsSession.attemptReconnection()) {
                      JOptionPane.showMessageDialog(null,
                              "Connection re-established.",
                              "Connection",
                              JOptionPane.WARNING_MESSAGE);
                  }
              } catch (Exception ex) {
                  SbugsExceptionHandler.showStackError("Error reconnecting database\nAfter error: " + e.getMessage(), ex);
              }
          } else {
              // Exit from Sbugs
              LOGGER.severe("Failed to handle network error - exiting");
              System.exit(0);
          }
      }

    /**
     * Default exception handler for the entire application.
     *
     * @param t     The application thread in which the exception occurred
     * @param e     The uncaught error that we are going to handle
     */
    @Override
    public void uncaughtException(final Thread t, final Throwable e) {
        // Check whether we are in the EDT (event dispatch thread)
        if (SwingUtilities.isEventDispatchThread()) {
            // If in the EDT we can handle the exception immediately
            showStackError(e);
        } else {
            // If NOT in the EDT we need to pass the handling to the EDT and wait for it ...
            try {
                // invokeAndWait blocks the failing thread until the user dismisses the dialog.
                // Errors raised by the dialog itself come back as InvocationTargetException.
                SwingUtilities.invokeAndWait(() -> {
                    String message = "Exception occurred in thread: " + t.getName();
                    showStackError(message, e);
                });
            } catch (InterruptedException ie) {
                // Interrupted while waiting - restore the interrupt status
                Thread.currentThread().interrupt();
            } catch (InvocationTargetException ite) {
                // This occurs from within the SwingUtilities.invokeAndWait() call and will trap any failure to
                // invoke dialogs (or any other component-level errors).
                // Just print stack trace for this one!
                ite.getCause().printStackTrace();
            }
        }
    }
}
