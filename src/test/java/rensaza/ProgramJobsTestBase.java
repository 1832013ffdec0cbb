package rensaza;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.stratadata.model3.Discipline;
import com.stratadata.model3.db.ConnectionDetailsHelper;
import com.stratadata.model3.db.DBDriverType;
import com.stratadata.sbconnect.ConnectionParameters;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.h2.tools.RunScript;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.io.TempDir;

import model3.SBdb;
import rensaza.userconnect.Rensaza;
import rensaza.userconnect.SbugsSession;
import standin.StandInServer;

/**
 * Starts the program on an H2 database made from the shipped schema (analyst TA, category PF),
 * opens the taxa database window from the main window, and answers the dialogs the jobs open:
 * option panes with their first option (Yes/OK), file choosers with {@link #chooseFile}, other
 * dialogs through a handler named by the dialog's class.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
abstract class ProgramJobsTestBase {

    @TempDir
    static Path dir;

    final Map<String, Consumer<Window>> handlers = new ConcurrentHashMap<>();
    final List<String> errors = new ArrayList<>();
    Thread watcher;
    FrameRensaza main;
    FrameTaxaDB taxaFrame;
    InternalFrameTaxa frameTaxa;
    SBdb db;
    /** The file a file chooser is answered with. */
    volatile java.io.File chooseFile;
    /** The stand-in server for the outside web services, where a test class started it. */
    private StandInServer standIn;

    @BeforeAll
    void startAndOpenTaxaDB() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Path dbFile = dir.resolve("db").toAbsolutePath();
        try (Connection con = DriverManager.getConnection("jdbc:h2:" + dbFile);
                Reader schema = new InputStreamReader(getClass().getResourceAsStream("/sql/schema.sql"), StandardCharsets.UTF_8);
                Statement stmt = con.createStatement()) {
            RunScript.execute(con, schema);
            stmt.executeUpdate("INSERT INTO USERDEF (abr, name, sysname, priv) VALUES ('TA', 'Test Analyst', 'tester', 1091)");
            stmt.executeUpdate("INSERT INTO CATEGORY (cat_mnem, name, disc) VALUES ('PF', 'Planktonic forams', '" + Discipline.values()[0].name() + "')");
        }
        System.setProperty(ConnectionParameters.FILE_PROPERTY, dir.resolve("connections.properties").toString());
        ConnectionParameters.addConnection(new ConnectionParameters("taxa", SBdb.MODEL_VERSION,
                ConnectionDetailsHelper.getConnectionDetails(DBDriverType.H2, "localhost", false, dbFile.toString(), null, null, null, false)));
        System.setProperty(SbugsSession.CONNECTION_PROPERTY, "taxa");
        System.setProperty(SbugsSession.ANALYST_PROPERTY, "TA");
        watcher = new Thread(this::watchDialogs);
        watcher.setDaemon(true);
        watcher.start();
        Rensaza.main(new String[]{"-useSystemErr"});
        for (int i = 0; i < 300 && main == null; i++) {
            EventQueue.invokeAndWait(() -> { });
            for (Frame f : Frame.getFrames()) {
                if (f instanceof FrameRensaza && f.isShowing()) {
                    main = (FrameRensaza) f;
                }
            }
            Thread.sleep(100);
        }
        assertNotNull(main, "main window shown");
        db = SbugsSession.getDb();
        run(((AbstractButton) field(main, "jButtonTaxaDB"))::doClick);
        for (Frame f : Frame.getFrames()) {
            if (f instanceof FrameTaxaDB && f.isShowing()) {
                taxaFrame = (FrameTaxaDB) f;
            }
        }
        assertNotNull(taxaFrame, "taxa database window shown");
        frameTaxa = (InternalFrameTaxa) field(taxaFrame, "frameTaxa");
    }

    /** Clicks a main window button and returns the window of the type that it shows. */
    <T extends Frame> T openFrame(String button, Class<T> type) throws Exception {
        run(((AbstractButton) field(main, button))::doClick);
        T frame = null;
        for (Frame f : Frame.getFrames()) {
            if (type.isInstance(f) && f.isShowing()) {
                frame = type.cast(f);
            }
        }
        assertNotNull(frame, type.getSimpleName() + " shown");
        return frame;
    }

    /** Opens the Organiser from the main window. */
    FrameOrganiser openOrganiser() throws Exception {
        return openFrame("jButtonOrganiser", FrameOrganiser.class);
    }

    /**
     * Starts the stand-in server (stubs/standin) on port 443; the test class is skipped where the
     * JVM was not started with the stand-in's hosts file and trust store, or the port can't be opened.
     */
    void startStandIn() {
        assumeTrue(System.getProperty("jdk.net.hosts.file") != null
                && System.getProperty("javax.net.ssl.trustStore") != null, "stand-in JVM settings not given");
        try {
            StandInServer server = new StandInServer();
            server.start(443);
            standIn = server;
        } catch (IOException e) {
            assumeTrue(false, "port 443 not available: " + e.getMessage());
        }
    }

    @AfterAll
    void close() throws Exception {
        if (standIn != null) {
            standIn.stop();
        }
        if (watcher != null) {
            watcher.interrupt();
        }
        if (main != null) {
            EventQueue.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) {
                    w.dispose();
                }
            });
        }
        if (SbugsSession.getDb() != null) {
            SbugsSession.getDb().close();
        }
        System.clearProperty(SbugsSession.CONNECTION_PROPERTY);
        System.clearProperty(SbugsSession.ANALYST_PROPERTY);
        System.clearProperty(ConnectionParameters.FILE_PROPERTY);
    }

    // ---- helpers

    int addTaxon(String genus, String species) throws Exception {
        handlers.put("DialogTaxonAdded", Window::dispose);
        handlers.put("DialogTaxon", w -> {
            try {
                Object combo = field(w, "categoryComboBox");
                combo.getClass().getMethod("setSelectedCategory", String.class).invoke(combo, "PF");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            text(w, "jTextFieldGenus", genus);
            text(w, "jTextFieldSpecies", species);
            text(w, "jTextFieldAuthor", "Auth 1900");
            click(w, "jButtonOK");
        });
        run(((AbstractButton) field(taxaFrame, "jButtonTaxonAdd"))::doClick);
        String id = queryString("SELECT s.spec_id FROM SPECIES s JOIN GENUS g ON s.gen_id=g.gen_id WHERE g.genus=? AND s.species=?", genus, species);
        assertNotNull(id, genus + " " + species + " stored");
        assertTrue(row(Integer.parseInt(id)) >= 0, "listed in the taxa window");
        return Integer.parseInt(id);
    }

    int row(int specID) throws Exception {
        JTable table = (JTable) field(frameTaxa, "jTableTaxa");
        for (int r = 0; r < table.getRowCount(); r++) {
            if (frameTaxa.modelTaxa.taxonList.get(table.convertRowIndexToModel(r)).taxon().getSpecID() == specID) {
                return r;
            }
        }
        return -1;
    }

    void select(int from, int to) throws Exception {
        JTable table = (JTable) field(frameTaxa, "jTableTaxa");
        EventQueue.invokeAndWait(() -> table.setRowSelectionInterval(from, to));
    }

    List<String> internalFrameTitles() throws Exception {
        List<String> titles = new ArrayList<>();
        for (JInternalFrame f : ((JDesktopPane) field(taxaFrame, "jDesktopPane")).getAllFrames()) {
            titles.add(f.getTitle());
        }
        return titles;
    }

    String queryString(String sql, Object... params) throws Exception {
        // a connection of its own, so only committed rows are seen
        try (Connection con = DriverManager.getConnection("jdbc:h2:" + dir.resolve("db").toAbsolutePath());
                PreparedStatement ps = con.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }

    /** Runs the action on the EDT and waits until it and the dialogs it opened are done. */
    void run(Runnable action) throws Exception {
        EventQueue.invokeLater(action);
        Thread.sleep(500);
        for (int i = 0; i < 100 && modalShowing(); i++) {
            Thread.sleep(100);
        }
        EventQueue.invokeAndWait(() -> { });
    }

    static boolean modalShowing() {
        for (Window w : Window.getWindows()) {
            if (w instanceof JDialog && w.isShowing() && ((JDialog) w).isModal()) {
                return true;
            }
        }
        return false;
    }

    /** Answers option panes with their first option (Yes/OK), hands other dialogs to a handler. */
    void watchDialogs() {
        List<Window> seen = new ArrayList<>();
        while (!Thread.currentThread().isInterrupted()) {
            try {
                Thread.sleep(150);
            } catch (InterruptedException e) {
                return;
            }
            for (Window w : Window.getWindows()) {
                if (!(w instanceof JDialog) || !w.isShowing() || seen.contains(w)) {
                    continue;
                }
                seen.add(w);
                JDialog d = (JDialog) w;
                JOptionPane pane = find(d.getContentPane(), JOptionPane.class);
                javax.swing.JFileChooser chooser = find(d.getContentPane(), javax.swing.JFileChooser.class);
                Consumer<Window> handler = handlers.get(w.getClass().getSimpleName());
                EventQueue.invokeLater(() -> {
                    if (chooser != null && chooseFile != null) {
                        chooser.setSelectedFile(chooseFile);
                        chooser.approveSelection();
                    } else if (pane != null) {
                        if (d.getTitle().equals("Error")) {
                            errors.add(String.valueOf(pane.getMessage()));
                        }
                        Object[] options = pane.getOptions();
                        pane.setValue(options != null ? options[0] : JOptionPane.YES_OPTION);
                        d.dispose();
                    } else if (handler != null) {
                        handler.accept(w);
                    } else {
                        errors.add("unexpected dialog " + d.getTitle());
                        d.dispose();
                    }
                });
            }
        }
    }

    static <T> T find(Container c, Class<T> cls) {
        for (Component k : c.getComponents()) {
            if (cls.isInstance(k)) {
                return cls.cast(k);
            }
            if (k instanceof Container) {
                T r = find((Container) k, cls);
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    static Object field(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    static void text(Window w, String name, String value) {
        try {
            ((JTextField) field(w, name)).setText(value);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void click(Window w, String name) {
        try {
            ((AbstractButton) field(w, name)).doClick();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
