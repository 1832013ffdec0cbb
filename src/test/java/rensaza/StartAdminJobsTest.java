/*
 * Runs the main window's administration jobs in a fixed order, with one program and one session
 * database shared by all five tests. Each test registers handlers under dialog names to answer the
 * dialogs a menu item opens, clicks the item through run, then reads the outcome back with
 * queryString or from SbugsSession. Each test ends by requiring the errors list to be empty.
 * System properties set in the fourth test stay set for the rest of the JVM, so the fifth test's
 * reconnection runs under the connections file and connection name chosen there.
 */
package rensaza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.stratadata.sbconnect.ConnectionParameters;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLNonTransientConnectionException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTable;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import model3.SBdb;
import model3.Well;
import rensaza.tools.SBLogger;
import rensaza.userconnect.Rensaza;
import rensaza.userconnect.SbugsExceptionHandler;
import rensaza.userconnect.SbugsSession;

/**
 * The start and the administration jobs of the main window: logging settings, a reconnection,
 * the audit trail of a deleted well, and a new connection entered through File > Change
 * database... ; "next start" runs Rensaza.main again.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StartAdminJobsTest extends ProgramJobsTestBase {

    @Test
    @Order(1)
    void loggingLevelAndFolderUsedAtTheNextStart() throws Exception {
        File logs = Files.createDirectories(dir.resolve("logs")).toFile();
        // The directory chooser opened by jButtonDirectory is answered with chooseFile, so the
        // folder must exist before the dialog runs.
        chooseFile = logs;
        handlers.put("DialogLogging", w -> {
            click(w, "jButtonDirectory");
            try {
                ((JComboBox<?>) field(w, "jComboBoxLevel")).setSelectedItem(Level.INFO);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            click(w, "jButtonOK");
        });
        run(((AbstractButton) field(main, "jMenuItemLogging"))::doClick);
        // Cleared right after the job so that no later file chooser receives the logs folder.
        chooseFile = null;
        // Both settings go to the LASTVAL table under their keywords, and the level is stored by
        // name, so Level.INFO is read back as the string "INFO".
        assertEquals(logs.getAbsolutePath(), queryString("SELECT val FROM LASTVAL WHERE keyword=?", "LOGPATH"));
        assertEquals("INFO", queryString("SELECT val FROM LASTVAL WHERE keyword=?", "LOGLEVEL"));
        // Logs go to a subfolder named by the analyst's abbreviation, TA here. It must already
        // exist, since Files.list throws on a missing folder. Its files are removed so that any
        // sbugs_log_ file found later was written by the restarted program.
        Path userLogs = logs.toPath().resolve("TA");
        for (Path p : list(userLogs)) {
            Files.delete(p);
        }
        // a new program starts with the default level
        java.lang.reflect.Field level = SBLogger.class.getDeclaredField("LOG_LEVEL");
        // Writing WARNING into the static LOG_LEVEL by reflection means the INFO checked after
        // restart() can only come from the stored LOGLEVEL value.
        level.setAccessible(true);
        level.set(null, Level.WARNING);
        restart();
        assertEquals(Level.INFO, SBLogger.getLogLevel());
        assertTrue(list(userLogs).stream().anyMatch(p -> p.getFileName().toString().startsWith("sbugs_log_")), list(userLogs).toString());
        assertTrue(errors.isEmpty(), errors.toString());
    }

    @Test
    @Order(2)
    void serverSettingsOpenAfterAReconnection() throws Exception {
        // the database goes away; the server settings read while it is away fail
        db.close();
        // With the connection closed, opening the server settings fails while reading them. The
        // errors this records are expected and are cleared, so the final check covers only what
        // follows.
        run(((AbstractButton) field(main, "jMenuItemServer"))::doClick);
        errors.clear();
        // The handler is given a broken-connection error with SQLState 08006, from the SQL
        // standard's connection-exception class 08. The next assertion expects this call to have
        // reconnected the session database.
        run(() -> SbugsExceptionHandler.showStackError("Error reading", new SQLNonTransientConnectionException("Connection is broken", "08006")));
        assertTrue(db.isConnected(), "connection re-established");
        // A one-element array, because the handler lambda cannot assign a local variable; it stays
        // false if the dialog never shows.
        boolean[] shown = {false};
        handlers.put("DialogSbugsServer", w -> {
            shown[0] = true;
            click(w, "cancelButton");
        });
        // The same menu item opened again must now reach the dialog, which the handler closes with
        // Cancel.
        run(((AbstractButton) field(main, "jMenuItemServer"))::doClick);
        assertTrue(shown[0], "server settings shown");
        assertTrue(errors.isEmpty(), errors.toString());
    }

    @Test
    @Order(3)
    void deletedWellFoundInTheAuditTrail() throws Exception {
        handlers.put("DialogAuditTrail", w -> {
            // The trail is switched on before the well exists, so that its later deletion is
            // recorded.
            click(w, "jRadioButtonOn");
            click(w, "jButtonClose");
        });
        run(((AbstractButton) field(main, "jMenuItemAuditTrail"))::doClick);
        // The well is written through a separate JDBC connection to the same H2 file, outside the
        // program, and then loaded by its id through the session database.
        try (Connection con = DriverManager.getConnection("jdbc:h2:" + dir.resolve("db").toAbsolutePath());
                Statement stmt = con.createStatement()) {
            stmt.executeUpdate("INSERT INTO WELLS (well_name, well_code) VALUES ('Delta-1', 'DELTA-1')");
        }
        Well well = db.getWell(Integer.parseInt(queryString("SELECT well_id FROM WELLS WHERE well_code=?", "DELTA-1")));
        FrameWells wells = openFrame("jButtonWells", FrameWells.class);
        edt(() -> {
            ((JComboBox<?>) field(wells, "jComboBoxProject")).setSelectedIndex(0);
            wells.addWellSelection(List.of(well));
            ((JList<?>) field(wells, "jListWells")).setSelectedValue(well, true);
            return null;
        });
        // The Delete item is found by its text among the Wells menu's components. If none matches,
        // delete stays null and the click below fails with a NullPointerException.
        JMenuItem delete = null;
        for (java.awt.Component c : ((JMenu) field(wells, "jMenuWells")).getMenuComponents()) {
            if (c instanceof JMenuItem m && "Delete".equals(m.getText())) {
                delete = m;
            }
        }
        run(delete::doClick);
        // queryString gives null when no row matches, so this shows the row is gone.
        assertNull(queryString("SELECT well_id FROM WELLS WHERE well_code=?", "DELTA-1"), "well deleted");
        List<String> found = new ArrayList<>();
        // Putting under the same key replaces the first handler. This one runs a search and joins
        // columns 2 and 3 of each result row, and the check expects some row to hold both DELETE
        // and Delta-1.
        handlers.put("DialogAuditTrail", w -> {
            click(w, "jButtonSearch");
            try {
                JTable table = (JTable) field(w, "jTable1");
                for (int r = 0; r < table.getRowCount(); r++) {
                    found.add(table.getValueAt(r, 2) + " " + table.getValueAt(r, 3));
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            click(w, "jButtonClose");
        });
        run(((AbstractButton) field(main, "jMenuItemAuditTrail"))::doClick);
        assertTrue(found.stream().anyMatch(s -> s.contains("DELETE") && s.contains("Delta-1")), found.toString());
        assertTrue(errors.isEmpty(), errors.toString());
    }

    @Test
    @Order(4)
    void connectionEnteredIsStoredAndUsedAtTheNextStart() throws Exception {
        // Path of a second database, entered below as the connection's instance.
        Path second = makeDatabase("second");
        // nothing stored: Change database... asks for a new connection
        System.setProperty(ConnectionParameters.FILE_PROPERTY, dir.resolve("new.properties").toString());
        System.setProperty(SbugsSession.CONNECTION_PROPERTY, "Second");
        handlers.put("DialogConnection", w -> {
            text(w, "jTextFieldName", "Second");
            text(w, "jTextFieldInstance", second.toString());
            click(w, "jButtonOK");
        });
        run(((AbstractButton) field(main, "jMenuItemReconnect"))::doClick);
        // Reconnecting brings up a main window again, so main is replaced by the one waitFor finds
        // before its title is checked.
        main = waitFor(FrameRensaza.class);
        assertEquals("Second", SbugsSession.getSession().getConnection().getName());
        assertTrue(main.getTitle().contains("Test Analyst"), main.getTitle());
        // After restart() the connection is read back by name from the new file. The count of 1
        // shows the entry was stored once for the model version.
        restart();
        assertEquals("Second", SbugsSession.getSession().getConnection().getName());
        assertEquals(second.toString(), SbugsSession.getDb().getConnectionDetails().getInstance());
        assertEquals(1, ConnectionParameters.getConnections(SBdb.MODEL_VERSION).size());
        assertTrue(errors.isEmpty(), errors.toString());
    }

    @Test
    @Order(5)
    void nonUserGetsThePlainLoginMessage() throws Exception {
        // The non-user row, with priv 0, is added through the session's own connection and
        // committed, so that the reconnection that follows can read it.
        try (Statement stmt = db.getDatabase().createStatement()) {
            stmt.executeUpdate("INSERT INTO USERDEF (abr, name, sysname, priv) VALUES ('NU', 'Not A User', 'nobody', 0)");
        }
        db.commit();
        // The reconnection now logs in as NU. The checks below expect no session database
        // afterwards and no recorded errors.
        System.setProperty(SbugsSession.ANALYST_PROPERTY, "NU");
        run(((AbstractButton) field(main, "jMenuItemReconnect"))::doClick);
        main = waitFor(FrameRensaza.class);
        assertNull(SbugsSession.getDb(), "not logged in");
        assertTrue(errors.isEmpty(), errors.toString());
    }

    /**
     * Collects the entries eagerly with toList inside try-with-resources, since Files.list keeps
     * the folder open until its stream is closed; subfolders are not entered.
     */
    private static List<Path> list(Path folder) throws Exception {
        try (Stream<Path> s = Files.list(folder)) {
            return s.toList();
        }
    }
}
