/*
 * Exercises the main window's Config menu items: each test registers, under a dialog name, a
 * handler that fills in and clicks that dialog, runs the menu item through run, and then reads the
 * results back from the database, a written file or a window label. Seed rows are inserted through
 * a separate JDBC connection to the test's H2 database file before the job starts. The last test
 * instead calls the program's URL connection helper directly against a local socket acting as an
 * authenticating HTTP proxy.
 */
package rensaza;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Base64;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingWorker;

import org.junit.jupiter.api.Test;

import rensaza.refresh.RefreshHelper;

/**
 * The main window's Config menu jobs as the program joins them: start, main window, the menu item,
 * then the dialog it opens filled in and answered by the watcher thread.
 */
class MainWindowToolsJobsTest extends ProgramJobsTestBase {

    @Test
    void serverSettingsStored() throws Exception {
        // The handler fills the dialog when it appears; the filter is typed in lower case but
        // expected in upper case below.
        handlers.put("DialogSbugsServer", w -> {
            text(w, "jTextFieldWellCodeFilter", "ab");
            click(w, "jCheckBoxCorrectCuttings");
            click(w, "okButton");
        });
        run(((AbstractButton) field(main, "jMenuItemServer"))::doClick);
        // The filter is stored upper-cased, as AB.
        assertEquals("AB", queryString("SELECT pref_value FROM DBPREF WHERE pref_key=?", "sbs_wellcodefilter"));
        assertEquals("true", queryString("SELECT pref_value FROM DBPREF WHERE pref_key=?", "sbs_correctcuttings"));
        assertTrue(errors.isEmpty(), errors.toString());
    }

    @Test
    void refreshIntervalStoredAndDataRefreshed() throws Exception {
        // Seconds must be chosen before the interval is typed, so that 15 is read as seconds.
        handlers.put("DialogRefresh", w -> {
            click(w, "jRadioButtonSeconds");
            text(w, "jTextFieldRefresh", "15");
            click(w, "jButtonOK");
        });
        run(((AbstractButton) field(main, "jMenuItemRefresh"))::doClick);
        assertEquals("15", queryString("SELECT val FROM LASTVAL WHERE keyword=?", "DMONITOR"));
        JLabel label = (JLabel) field(main, "jLabelRefresh");
        // Polls up to 100 times at 200 ms, about 20 seconds, for the first refresh to update the
        // label.
        for (int i = 0; i < 100 && !label.getText().startsWith("Updated:"); i++) {
            Thread.sleep(200);
        }
        // Stopped before asserting so the refresh does not keep running into later tests.
        RefreshHelper.stopRefresh();
        assertTrue(label.getText().startsWith("Updated:"), label.getText());
        assertTrue(errors.isEmpty(), errors.toString());
    }

    @Test
    void auditTrailTurnedOnSavedAndCleared() throws Exception {
        // Opens the test's H2 database file directly to insert one audit row before the job
        // starts.
        try (Connection con = DriverManager.getConnection("jdbc:h2:" + dir.resolve("db").toAbsolutePath());
                Statement stmt = con.createStatement()) {
            stmt.executeUpdate("INSERT INTO AUDITTRAIL (track_date, user_id, data_type, descrip) VALUES (CURRENT_TIMESTAMP, 'TA', 'PROJECT', 'DELETE Old project')");
        }
        File csv = dir.resolve("audit.csv").toFile();
        // The save step writes to this file when its chooser opens.
        chooseFile = csv;
        handlers.put("DialogAuditTrail", w -> {
            // Turns auditing on, searches so the row is listed, saves it, then deletes the trail;
            // the order matters because Save writes what Search found.
            click(w, "jRadioButtonOn");
            click(w, "jButtonSearch");
            click(w, "jButtonSave");
            click(w, "jButtonDelete");
            click(w, "jButtonClose");
        });
        run(((AbstractButton) field(main, "jMenuItemAuditTrail"))::doClick);
        assertEquals("true", queryString("SELECT pref_value FROM DBPREF WHERE pref_key=?", "AUDITTRAIL"));
        // The CSV line holds user, data type and description joined by commas.
        assertTrue(Files.readString(csv.toPath()).contains("TA,PROJECT,DELETE Old project"));
        // Delete leaves the audit table empty.
        assertEquals("0", queryString("SELECT COUNT(*) FROM AUDITTRAIL"));
        assertTrue(errors.isEmpty(), errors.toString());
    }

    @Test
    void imagesMovedFromTheDatabaseToLinkedFiles() throws Exception {
        // The bytes stored as the image; the same bytes must come back out of the written file.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        try (Connection con = DriverManager.getConnection("jdbc:h2:" + dir.resolve("db").toAbsolutePath());
                PreparedStatement ps = con.prepareStatement("INSERT INTO SBIMAGE (caption, pic_path, image) VALUES ('Holotype', 'holotype.png', ?)")) {
            ps.setBytes(1, png);
            ps.executeUpdate();
        }
        File folder = Files.createDirectories(dir.resolve("images")).toFile();
        // The path dialog writes stored images into the folder and updates their paths.
        handlers.put("DialogStoreImagePaths", w -> {
            text(w, "jTextFieldFolder", folder.getPath());
            click(w, "jCheckBoxUpdatePaths");
            click(w, "jButtonOK");
        });
        // The manage dialog opens first and its Store paths only button leads to the path dialog.
        handlers.put("DialogManageImages", w -> {
            click(w, "jButtonStorePathsOnly");
            click(w, "jButtonClose");
        });
        run(((AbstractButton) field(main, "jMenuItemImageStorage"))::doClick);
        String path = queryString("SELECT pic_path FROM SBIMAGE WHERE caption=? AND image IS NULL", "Holotype");
        // The file name is the image ID, an underscore, then the old path, for example
        // 1_holotype.png.
        assertEquals(new File(folder, queryString("SELECT image_id FROM SBIMAGE") + "_holotype.png").getPath(), path);
        assertArrayEquals(png, Files.readAllBytes(Path.of(path)));
        // Image storage in the database is switched off after the move.
        assertEquals("false", queryString("SELECT pref_value FROM DBPREF WHERE pref_key=?", "storeimage"));
        assertTrue(errors.isEmpty(), errors.toString());
    }

    @Test
    void equivalentTaxaAutoMerged() throws Exception {
        try (Connection con = DriverManager.getConnection("jdbc:h2:" + dir.resolve("db").toAbsolutePath());
                Statement stmt = con.createStatement()) {
            // Two Orbulina universa species differing only in author; the occurrence points at the
            // one with an empty author.
            stmt.executeUpdate("INSERT INTO GENUS (genus, cat_mnem) VALUES ('Orbulina', 'PF')");
            stmt.executeUpdate("INSERT INTO SPECIES (gen_id, species, author) SELECT gen_id, 'universa', 'Orbigny 1839' FROM GENUS WHERE genus='Orbulina'");
            stmt.executeUpdate("INSERT INTO SPECIES (gen_id, species, author) SELECT gen_id, 'universa', '' FROM GENUS WHERE genus='Orbulina'");
            stmt.executeUpdate("INSERT INTO TAXONOCC (well_id, samp_id, analy_id, spec_id) SELECT 1, 1, 1, spec_id FROM SPECIES WHERE author=''");
        }
        String kept = queryString("SELECT spec_id FROM SPECIES WHERE author=?", "Orbigny 1839");
        String donor = queryString("SELECT spec_id FROM SPECIES WHERE author=?", "");
        // Go starts the merge task; Cancel is clicked only when the worker reports DONE, which
        // closes the dialog.
        handlers.put("DialogAutoMergeTaxa", w -> {
            click(w, "jButtonGo");
            try {
                ((SwingWorker<?, ?>) field(w, "task")).addPropertyChangeListener(e -> {
                    if (e.getNewValue() == SwingWorker.StateValue.DONE) {
                        click(w, "jButtonCancel");
                    }
                });
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // The merge writes its log in the working directory; it is deleted afterwards whatever the
        // outcome.
        File log = new File("SbugsMerge.log");
        try {
            run(((AbstractButton) field(main, "jMenuItemAutoMergeTaxa"))::doClick);
            // Only one species remains under the genus.
            assertEquals("1", queryString("SELECT COUNT(*) FROM SPECIES s JOIN GENUS g ON s.gen_id=g.gen_id WHERE g.genus=?", "Orbulina"));
            // The occurrence now points at the species that has the author.
            assertEquals(kept, queryString("SELECT spec_id FROM TAXONOCC WHERE well_id=1"));
            // The log names the merged-away species by ID.
            assertTrue(Files.readString(log.toPath()).contains("ID=" + donor));
        } finally {
            Files.deleteIfExists(log.toPath());
        }
        assertTrue(errors.isEmpty(), errors.toString());
    }

    @Test
    void webConnectionsAnswerTheProxyWithItsCredentials() throws Exception {
        String[] answered = new String[1];
        // Port 0 lets the system pick a free port, read back below for the proxy settings.
        try (ServerSocket proxy = new ServerSocket(0)) {
            Thread t = new Thread(() -> {
                // refuses the first request until it carries credentials
                for (int i = 0; i < 2; i++) {
                    // Reads the request headers up to the blank line, keeping any
                    // Proxy-Authorization value.
                    try (Socket s = proxy.accept()) {
                        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
                        for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                            if (line.regionMatches(true, 0, "Proxy-Authorization:", 0, 20)) {
                                // Keeps the text after the colon, trimmed, for example Basic
                                // followed by the encoded credentials.
                                answered[0] = line.substring(line.indexOf(':') + 1).trim();
                            }
                        }
                        OutputStream out = s.getOutputStream();
                        // Without credentials it answers 407 with a Basic challenge; with them 200
                        // and a two-byte body ok.
                        out.write(((answered[0] == null
                                ? "HTTP/1.1 407 Proxy Authentication Required\r\nProxy-Authenticate: Basic realm=\"proxy\"\r\n"
                                : "HTTP/1.1 200 OK\r\n") + "Content-Length: 2\r\nConnection: close\r\n\r\nok").getBytes(StandardCharsets.US_ASCII));
                        out.flush();
                    } catch (Exception e) {
                        return;
                    }
                }
            });
            // Daemon, so a thread still blocked in accept does not hold the JVM open.
            t.setDaemon(true);
            t.start();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(proxy.getLocalPort()));
            // The credentials are given through the https proxy properties while the request
            // itself is plain http.
            System.setProperty("https.proxyUser", "tester");
            System.setProperty("https.proxyPassword", "secret");
            try {
                byte[] body = FrameRensaza.getSecureUrlConnection(new URL("http://data.example/")).getInputStream().readAllBytes();
                assertEquals("ok", new String(body, StandardCharsets.US_ASCII));
            } finally {
                // The proxy properties are cleared whatever the result, so later tests connect
                // directly.
                for (String key : new String[]{"http.proxyHost", "http.proxyPort", "https.proxyUser", "https.proxyPassword"}) {
                    System.clearProperty(key);
                }
            }
        }
        // The credentials must arrive Base64-encoded as tester:secret in the Basic scheme.
        assertEquals("Basic " + Base64.getEncoder().encodeToString("tester:secret".getBytes(StandardCharsets.US_ASCII)), answered[0]);
    }
}
