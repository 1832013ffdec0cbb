package rensaza.userconnect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.stratadata.model3.db.ConnectionDetailsHelper;
import com.stratadata.model3.db.DBDriverType;
import com.stratadata.sbconnect.ConnectionParameters;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.h2.tools.RunScript;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import rensaza.FrameRensaza;

import model3.SBdb;

/**
 * The program's start (Rensaza.main) on an H2 database made from the shipped schema: the
 * connection named by a system property is opened, the analyst named by another logs in, and the
 * main window shows.
 */
class RensazaStartTest {

    @TempDir
    Path dir;

    @Test
    void startShowsMainWindowLoggedInToTheDatabase() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");

        Path dbFile = dir.resolve("sbugs").toAbsolutePath();
        try (Connection con = DriverManager.getConnection("jdbc:h2:" + dbFile);
                Reader schema = new InputStreamReader(getClass().getResourceAsStream("/sql/schema.sql"), StandardCharsets.UTF_8);
                Statement stmt = con.createStatement()) {
            RunScript.execute(con, schema);
            stmt.executeUpdate("INSERT INTO USERDEF (abr, name, sysname, priv) VALUES ('TA', 'Test Analyst', 'tester', 1)");
        }
        System.setProperty(ConnectionParameters.FILE_PROPERTY, dir.resolve("connections.properties").toString());
        ConnectionParameters.addConnection(new ConnectionParameters("test", SBdb.MODEL_VERSION,
                ConnectionDetailsHelper.getConnectionDetails(DBDriverType.H2, "localhost", false, dbFile.toString(), null, null, null, false)));
        System.setProperty(SbugsSession.CONNECTION_PROPERTY, "test");
        System.setProperty(SbugsSession.ANALYST_PROPERTY, "TA");

        Rensaza.main(new String[]{"-useSystemErr"});

        FrameRensaza frame = null;
        for (int i = 0; i < 300 && frame == null; i++) {
            EventQueue.invokeAndWait(() -> { });
            for (Frame f : Frame.getFrames()) {
                if (f instanceof FrameRensaza && f.isShowing()) {
                    frame = (FrameRensaza) f;
                }
            }
            if (frame == null) {
                Thread.sleep(100);
            }
        }
        try {
            assertNotNull(frame, "main window shown");
            SBdb db = SbugsSession.getDb();
            assertNotNull(db, "session database");
            assertTrue(db.isConnected());
            assertEquals("test", SbugsSession.getSession().getConnection().getName());
            assertEquals("TA", db.getUser().getAbr());
            assertTrue(frame.getTitle().contains("Test Analyst"), frame.getTitle());
        } finally {
            if (frame != null) {
                FrameRensaza shown = frame;
                EventQueue.invokeAndWait(shown::dispose);
            }
            if (SbugsSession.getDb() != null) {
                SbugsSession.getDb().close();
            }
            System.clearProperty(SbugsSession.CONNECTION_PROPERTY);
            System.clearProperty(SbugsSession.ANALYST_PROPERTY);
            System.clearProperty(ConnectionParameters.FILE_PROPERTY);
        }
    }
}
