package rensaza.userconnect;

import com.stratadata.model3.db.BasicConnectionFactory;
import com.stratadata.model3.user.Userdef;
import com.stratadata.sbconnect.ConnectionParameters;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.sql.SQLException;
import java.sql.SQLNonTransientConnectionException;
import java.sql.SQLRecoverableException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

import jsbchart.core.ChartManager;

import rensaza.tools.SBLogger;

import model3.SBdb;

import util.SB;
import util.SBException;

/**
 * The user's session: the connection chosen at the start, its open database with the analyst
 * logged in, and the chart manager on it. One session at a time; the control panel starts a new
 * one when the database is changed.
 * <p>
 * Without dialogs, for an unattended start: the system property {@value #CONNECTION_PROPERTY}
 * names the stored connection to open, and {@value #ANALYST_PROPERTY} the analyst (ID or login
 * name) to log in as. An analyst with a password is still asked for it.
 */
public class SbugsSession implements ISBSession {

    private static final Logger LOGGER = Logger.getLogger(SbugsSession.class.getName());

    /** System property naming the stored connection to open at the start */
    public static final String CONNECTION_PROPERTY = "rensaza.connection";
    /** System property naming the analyst to log in as */
    public static final String ANALYST_PROPERTY = "rensaza.analyst";
    /** The choice of the connection list that enters a new connection */
    private static final String NEW_CONNECTION = "New connection...";

    /**
     * This placeholder has no connection and no database, so getSession is never null and getDb
     * gives null before the first start.
     */
    private static SbugsSession session = new SbugsSession(null, null);
    /** Whether a session was started before (the program's start is over) */
    private static boolean started = false;

    private final ConnectionParameters connection;
    private final SBdb db;
    private ChartManager chartManager = null;

    private SbugsSession(ConnectionParameters connection, SBdb db) {
        this.connection = connection;
        this.db = db;
    }

    /**
     * Starts a session: opens a stored connection's database and lets the analyst log in. When
     * that fails or is cancelled, the session has no database.
     *
     * @param sameConnection true to open the current session's connection again, false to choose
     * one
     * @return whether the session has a database
     */
    public static boolean startSession(boolean sameConnection) {
        // With no previous connection, because this is the first start or the last start failed,
        // the user chooses one as if sameConnection were false.
        ConnectionParameters params = sameConnection ? session.connection : null;
        if (params == null) {
            // Only the first call may take the single stored connection without asking.
            params = chooseConnection(!started);
        }
        started = true;
        // The old session is dropped before connecting, so a failed or cancelled start loses its
        // connection too and a later startSession(true) asks again.
        session = new SbugsSession(null, null);
        if (params == null) {
            return false;
        }
        SBdb db = new SBdb();
        try {
            db.connect(new BasicConnectionFactory(params.getConnectionDetails()));
            LOGGER.log(Level.INFO, "Connected to {0}", params.getName());
            if (!login(db)) {
                // A cancelled login closes the database so it is not left open without a session.
                db.close();
                return false;
            }
        } catch (SQLException | SBException | RuntimeException ex) {
            // RuntimeException is caught too, so any failure to connect is shown to the user and
            // the start returns false.
            SbugsExceptionHandler.showStackError("Error connecting to database " + params.getName(), ex);
            db.close();
            return false;
        }
        // The session is replaced only after a successful login; a failure in the logging setup
        // below is only logged and the start still succeeds.
        session = new SbugsSession(params, db);
        try {
            // the user's log level and folder, from the database
            SBLogger.setup();
        } catch (SQLException | RuntimeException ex) {
            LOGGER.log(Level.WARNING, "Logging not set up", ex);
        }
        return true;
    }

    /**
     * The connection named by the system property, at the start the only one stored, or the one
     * the user picks or enters as a new one (straight away when none is stored).
     *
     * @param start whether the program is starting
     */
    private static ConnectionParameters chooseConnection(boolean start) {
        // Only connections stored for this model version are offered.
        List<ConnectionParameters> conns = ConnectionParameters.getConnections(SBdb.MODEL_VERSION);
        if (conns.isEmpty()) {
            // With none stored, the system property is ignored and the new-connection dialog opens
            // straight away.
            return DialogConnection.newConnection();
        }
        String name = System.getProperty(CONNECTION_PROPERTY);
        if (name != null) {
            for (ConnectionParameters p : conns) {
                // Names match ignoring case, and the first match in list order wins.
                if (p.getName().equalsIgnoreCase(name)) {
                    return p;
                }
            }
            // An unmatched name falls through to the usual choice.
            LOGGER.log(Level.WARNING, "No stored connection named {0}", name);
        }
        if (start && conns.size() == 1) {
            return conns.get(0);
        }
        List<Object> choices = new ArrayList<>(conns);
        choices.add(NEW_CONNECTION);
        // Cancelling returns null, which passes the cast below unchanged, so startSession returns
        // false.
        Object choice = JOptionPane.showInputDialog(null, "Database connection:", "Rensaza",
                JOptionPane.QUESTION_MESSAGE, null, choices.toArray(), conns.get(0));
        // The match is by identity: only the list's own NEW_CONNECTION entry is the same object.
        return choice == NEW_CONNECTION ? DialogConnection.newConnection() : (ConnectionParameters) choice;
    }

    /**
     * Logs the analyst in: the one named by the system property, else the one chosen in the
     * analyst list; an analyst with a password is asked for it.
     *
     * @return false when cancelled
     */
    private static boolean login(SBdb db) throws SQLException, SBException {
        Userdef user = null;
        String name = System.getProperty(ANALYST_PROPERTY);
        if (name != null) {
            for (Userdef u : db.getUsers()) {
                // Either the ID or the system name matches, ignoring case; the first analyst in
                // getUsers order wins.
                if (name.equalsIgnoreCase(u.getAbr()) || name.equalsIgnoreCase(u.getSysName())) {
                    user = u;
                    break;
                }
            }
            if (user == null) {
                LOGGER.log(Level.WARNING, "No analyst {0}", name);
            }
        }
        if (user == null) {
            // The dialog is modal, so setVisible blocks until it closes; a null selectedUser means
            // it was cancelled.
            DialogSelectAnalyst dialog = new DialogSelectAnalyst((Frame) null, true, db, true);
            SB.centreDialog(dialog);
            dialog.setVisible(true);
            user = dialog.selectedUser;
            if (user == null) {
                return false;
            }
        }
        // A null or empty password logs in with an empty string without asking.
        if (user.getPwd() == null || user.getPwd().isEmpty()) {
            try {
                db.login(user.getAbr(), "");
                return true;
            } catch (SBException ex) {
                // e.g. a non-user: the plain message a wrong password gets
                JOptionPane.showMessageDialog(null, ex.getMessage(), "Login", JOptionPane.WARNING_MESSAGE);
                return false;
            }
        }
        // asked again until the password is right or the user cancels
        while (true) {
            // A new field on each pass means a rejected password is not shown again.
            JPasswordField field = new JPasswordField(20);
            // Focus is requested once the field is in the dialog, so typing goes to it rather than
            // to the buttons.
            field.addAncestorListener(new javax.swing.event.AncestorListener() {
                @Override
                public void ancestorAdded(javax.swing.event.AncestorEvent e) {
                    field.requestFocusInWindow();
                }

                @Override
                public void ancestorRemoved(javax.swing.event.AncestorEvent e) {
                }

                @Override
                public void ancestorMoved(javax.swing.event.AncestorEvent e) {
                }
            });
            int opt = JOptionPane.showConfirmDialog(null, new Object[]{"Password for " + user.getName() + ":", field},
                    "Login", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
            // Cancel or closing the window gives false; the caller then closes the database.
            if (opt != JOptionPane.OK_OPTION) {
                return false;
            }
            try {
                db.login(user.getAbr(), new String(field.getPassword()));
                return true;
            } catch (SBException ex) {
                JOptionPane.showMessageDialog(null, ex.getMessage(), "Login", JOptionPane.WARNING_MESSAGE);
            }
        }
    }

    /**
     * @return the current session; one without a database before the start or when unconnected
     */
    public static SbugsSession getSession() {
        return session;
    }

    /**
     * @return the current session's database, or null when not connected
     */
    public static SBdb getDb() {
        return session.db;
    }

    @Override
    public SBdb getDB() {
        return db;
    }

    public ConnectionParameters getConnection() {
        return connection;
    }

    /**
     * @return the chart manager on the session's database (null when not connected)
     */
    public synchronized ChartManager getChartManager() {
        if (chartManager == null && db != null) {
            chartManager = new ChartManager(db);
        }
        return chartManager;
    }

    /**
     * @return whether icons are drawn from SVG (screens scaled above 100% or above 96 dpi)
     */
    public boolean useHiResIcons() {
        // A headless environment has no screen to ask, and the screen lookups below would throw
        // HeadlessException.
        if (GraphicsEnvironment.isHeadless()) {
            return false;
        }
        double scale = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
                .getDefaultConfiguration().getDefaultTransform().getScaleX();
        // At 150% scaling scaleX is 1.5; a 120 dpi screen also qualifies at scale 1.0.
        return scale > 1.0 || Toolkit.getDefaultToolkit().getScreenResolution() > 96;
    }

    /**
     * @return whether the error means the connection to the database server was lost
     */
    public static boolean isNetworkError(SQLException ex) {
        // This walks the getNextException chain, not getCause.
        for (SQLException e = ex; e != null; e = e.getNextException()) {
            if (e instanceof SQLRecoverableException || e instanceof SQLNonTransientConnectionException) {
                return true;
            }
            // SQLSTATE class "08" is the standard connection-exception class.
            if (e.getSQLState() != null && e.getSQLState().startsWith("08")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the session's connection again, in the same database object, so open windows carry
     * on with it.
     *
     * @return whether the database is connected again
     */
    public static boolean attemptReconnection() throws Exception {
        // The placeholder session and a failed start have nothing to reconnect.
        if (session.db == null || session.connection == null) {
            return false;
        }
        // Errors from connect propagate to the caller; isConnected is asked only after connect
        // returns normally.
        session.db.connect(new BasicConnectionFactory(session.connection.getConnectionDetails()));
        return session.db.isConnected();
    }
}
