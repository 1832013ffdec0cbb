package rensaza;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.stratadata.model3.Discipline;
import com.stratadata.model3.db.ConnectionDetailsHelper;
import com.stratadata.model3.db.DBDriverType;
import com.stratadata.model3.well.SectionType;
import com.stratadata.model3.well.WellHeader;
import com.stratadata.sbconnect.ConnectionParameters;
import com.stratadata.util.depth.DepthUnits;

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
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.h2.tools.RunScript;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.io.TempDir;

import model3.SBdb;
import model3.Well;
import rensaza.userconnect.Rensaza;
import rensaza.userconnect.SbugsSession;
import standin.StandInServer;

/**
 * The one way the job tests start the program: an H2 database made from the shipped schema (analyst
 * TA, category PF), {@code Rensaza.main}, the main window, and the taxa database window opened from
 * it. A watcher answers the dialogs the jobs open: option panes with the next queued {@link #answers}
 * or else their first option (Yes/OK; licence refusals are counted), file choosers with
 * {@link #chooseFile}, other dialogs through a handler named by the dialog's class. Errors shown or
 * logged at SEVERE are collected in {@link #errors}.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
abstract class ProgramJobsTestBase {

    @TempDir
    static Path dir;

    /**
     * Keyed by a dialog's simple class name. The watcher thread reads it while the test thread
     * writes it, hence the concurrent map.
     */
    final Map<String, Consumer<Window>> handlers = new ConcurrentHashMap<>();
    /**
     * Errors are added from the EDT and from logging threads and read on the test thread.
     */
    final List<String> errors = Collections.synchronizedList(new ArrayList<>());
    /** Answers for the next option panes, in turn: a button's label, an option value, or an input. */
    final List<Object> answers = Collections.synchronizedList(new ArrayList<>());
    /** The messages of the option panes answered, in turn. */
    final List<String> messages = Collections.synchronizedList(new ArrayList<>());
    /**
     * Counted on the EDT; read and reset on the test thread.
     */
    private final AtomicInteger licenceRefusals = new AtomicInteger();
    /** Whether a dialog with no handler is closed as an error; a test class that drives its dialogs itself turns it off. */
    boolean closeStrayDialogs = true;
    Thread watcher;
    FrameRensaza main;
    FrameTaxaDB taxaFrame;
    InternalFrameTaxa frameTaxa;
    SBdb db;
    /** The file a file chooser is answered with. */
    volatile java.io.File chooseFile;
    /** The stand-in server for the outside web services, where a test class started it. */
    private StandInServer standIn;
    private final Handler logged = new Handler() {
        @Override
        public void publish(LogRecord r) {
            // Only records at SEVERE or above are collected, with the thrown exception's text
            // appended when there is one.
            if (r.getLevel().intValue() >= Level.SEVERE.intValue()) {
                errors.add(r.getMessage() + (r.getThrown() == null ? "" : ": " + r.getThrown()));
            }
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };

    @BeforeAll
    void startAndOpenTaxaDB() throws Exception {
        // Skips the class rather than failing it where there is no display.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Path dbFile = makeDatabase("db");
        // Set before addConnection so the connections are kept in the temporary folder.
        System.setProperty(ConnectionParameters.FILE_PROPERTY, dir.resolve("connections.properties").toString());
        ConnectionParameters.addConnection(new ConnectionParameters("taxa", SBdb.MODEL_VERSION,
                ConnectionDetailsHelper.getConnectionDetails(DBDriverType.H2, "localhost", false, dbFile.toString(), null, null, null, false)));
        // the PDF preview's settings folder, so the viewer does not ask to create one at home
        System.setProperty("swingri.home", dir.toString());
        // The connection and analyst properties must be set before start, as the program reads
        // them when it starts.
        System.setProperty(SbugsSession.CONNECTION_PROPERTY, "taxa");
        System.setProperty(SbugsSession.ANALYST_PROPERTY, "TA");
        // Added before the program starts so that errors logged at startup are collected too.
        Logger.getLogger("").addHandler(logged);
        // Daemon, so it never keeps the JVM alive; started before the program so that dialogs
        // shown at startup are answered.
        watcher = new Thread(this::watchDialogs);
        watcher.setDaemon(true);
        watcher.start();
        start();
    }

    private void start() throws Exception {
        Rensaza.main(new String[]{"-useSystemErr"});
        main = waitFor(FrameRensaza.class);
        // Taken after the main window shows; restart calls start again, so db then points at
        // whatever database the connection property names.
        db = SbugsSession.getDb();
        taxaFrame = openFrame("jButtonTaxaDB", FrameTaxaDB.class);
        frameTaxa = field(taxaFrame, "frameTaxa");
    }

    /** Closes the program's windows and its connection, and starts it again on the same database. */
    void restart() throws Exception {
        // Windows are closed before the connection, and start reads the connection property again,
        // so changing the property first switches databases.
        closeWindows();
        SbugsSession.getDb().close();
        start();
    }

    static void closeWindows() throws Exception {
        EventQueue.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }

    /** Makes an H2 database of the name from the shipped schema (analyst TA, category PF) and answers its path. */
    static Path makeDatabase(String name) throws Exception {
        // Made absolute, as H2 does not take a bare relative path in its URL; queryIn builds the
        // same URL, so both reach the same file.
        Path file = dir.resolve(name).toAbsolutePath();
        try (Connection con = DriverManager.getConnection("jdbc:h2:" + file);
                Reader schema = new InputStreamReader(ProgramJobsTestBase.class.getResourceAsStream("/sql/schema.sql"), StandardCharsets.UTF_8);
                Statement stmt = con.createStatement()) {
            RunScript.execute(con, schema);
            stmt.executeUpdate("INSERT INTO USERDEF (abr, name, sysname, priv) VALUES ('TA', 'Test Analyst', 'tester', 1091)");
            // The category takes the first Discipline constant's name.
            stmt.executeUpdate("INSERT INTO CATEGORY (cat_mnem, name, disc) VALUES ('PF', 'Planktonic forams', '" + Discipline.values()[0].name() + "')");
        }
        return file;
    }

    /** Clicks a main window button and returns the window of the type that it shows. */
    <T extends Frame> T openFrame(String button, Class<T> type) throws Exception {
        run(((AbstractButton) field(main, button))::doClick);
        T frame = null;
        // If several showing frames are of the type, the last one in the frame list wins.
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
        // Shutdown order: watcher stopped, log handler removed, windows closed, then the
        // connection. The properties are cleared so the next class starts afresh.
        if (standIn != null) {
            standIn.stop();
        }
        if (watcher != null) {
            watcher.interrupt();
        }
        Logger.getLogger("").removeHandler(logged);
        if (main != null) {
            closeWindows();
        }
        if (SbugsSession.getDb() != null) {
            SbugsSession.getDb().close();
        }
        System.clearProperty(SbugsSession.CONNECTION_PROPERTY);
        System.clearProperty(SbugsSession.ANALYST_PROPERTY);
        System.clearProperty(ConnectionParameters.FILE_PROPERTY);
    }

    // ---- the program's data

    int addTaxon(String genus, String species) throws Exception {
        // Both handlers are registered before the click, since the dialogs open during it.
        handlers.put("DialogTaxonAdded", Window::dispose);
        handlers.put("DialogTaxon", w -> {
            Object combo = field(w, "categoryComboBox");
            call(combo, "setSelectedCategory", "PF");
            text(w, "jTextFieldGenus", genus);
            text(w, "jTextFieldSpecies", species);
            text(w, "jTextFieldAuthor", "Auth 1900");
            click(w, "jButtonOK");
        });
        run(((AbstractButton) field(taxaFrame, "jButtonTaxonAdd"))::doClick);
        // Read through its own connection, so the taxon is found only if the dialog committed it.
        String id = queryString("SELECT s.spec_id FROM SPECIES s JOIN GENUS g ON s.gen_id=g.gen_id WHERE g.genus=? AND s.species=?", genus, species);
        assertNotNull(id, genus + " " + species + " stored");
        assertTrue(row(Integer.parseInt(id)) >= 0, "listed in the taxa window");
        return Integer.parseInt(id);
    }

    int row(int specID) throws Exception {
        JTable table = field(frameTaxa, "jTableTaxa");
        for (int r = 0; r < table.getRowCount(); r++) {
            // The view row is converted to the model's index, since the table may be sorted.
            if (frameTaxa.modelTaxa.taxonList.get(table.convertRowIndexToModel(r)).taxon().getSpecID() == specID) {
                return r;
            }
        }
        return -1;
    }

    void select(int from, int to) throws Exception {
        JTable table = field(frameTaxa, "jTableTaxa");
        EventQueue.invokeAndWait(() -> table.setRowSelectionInterval(from, to));
    }

    List<String> internalFrameTitles() throws Exception {
        List<String> titles = new ArrayList<>();
        for (JInternalFrame f : ((JDesktopPane) field(taxaFrame, "jDesktopPane")).getAllFrames()) {
            titles.add(f.getTitle());
        }
        return titles;
    }

    /** A well (no samples) stored through the model, as a well dialog stores it. */
    Well addWell(String name) throws Exception {
        WellHeader h = new WellHeader();
        h.setWellName(name);
        h.setWellCode(Well.makeCode(name));
        h.setSectionType(SectionType.WELL);
        h.setUnits(DepthUnits.M);
        Well well = db.addWell(h);
        db.commit();
        return well;
    }

    /**
     * Opens the well in Samples as the Wells window does. The well tab's first sub-tab selection
     * re-checks the licence, which the stand-in refuses: the refusal is shown and Samples exits.
     * The well panel built for it is answered, to drive the jobs the check guards.
     */
    JPanelWell openInSamples(Well well) throws Exception {
        // Queued without waiting. The watcher closes the licence refusal, and the count below
        // confirms one was shown within 1.5 s.
        later(() -> {
            main.addSamplesWell(well, true);
            return null;
        });
        assertTrue(licenceRefusalsShown(1500) > 0, "licence refusal shown");
        return edt(main.samplesFrame::getWellPanel);
    }

    /** A value read through a connection of its own, so only committed rows are seen. */
    String queryString(String sql, Object... params) throws Exception {
        return queryIn("db", sql, params);
    }

    /** A value read from the named database of {@link #makeDatabase} through a connection of its own. */
    static String queryIn(String database, String sql, Object... params) throws Exception {
        // A new connection for each query. Only the first column of the first row is answered, or
        // null when no rows come back, in which case count fails to parse it.
        try (Connection con = DriverManager.getConnection("jdbc:h2:" + dir.resolve(database).toAbsolutePath());
                PreparedStatement ps = con.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }

    /** A count read through a connection of its own. */
    int count(String sql, Object... params) throws Exception {
        return Integer.parseInt(queryString(sql, params));
    }

    // ---- driving the windows

    /** Runs the action on the EDT and waits until it and the dialogs it opened are done. */
    void run(Runnable action) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        EventQueue.invokeLater(() -> {
            try {
                action.run();
            } finally {
                // Counted down in finally, so an action that throws still ends the wait.
                done.countDown();
            }
        });
        // done at once, or up to the modal dialog it shows
        settle();
        Thread.sleep(500);
        // no modal dialog showing is not the end: between two of its dialogs the action still works on
        // the EDT, and a modal dialog's event loop runs invokeAndWait while the action is on the stack
        for (int i = 0; i < 100 && (done.getCount() > 0 || modalShowing()); i++) {
            Thread.sleep(100);
        }
        // Lets the EDT finish anything the action queued before returning.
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

    /** Runs on the EDT and answers the result. */
    static <T> T edt(Callable<T> task) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> failure = new AtomicReference<>();
        EventQueue.invokeAndWait(() -> {
            try {
                // Only Exception is caught; an Error thrown by the task reaches invokeAndWait,
                // which wraps it in InvocationTargetException.
                result.set(task.call());
            } catch (Exception ex) {
                failure.set(ex);
            }
        });
        if (failure.get() != null) {
            throw failure.get();
        }
        return result.get();
    }

    /** Starts a task on the EDT without waiting (for one that opens a modal dialog). */
    static void later(Callable<?> task) {
        EventQueue.invokeLater(() -> {
            try {
                task.call();
            } catch (Exception ex) {
                // Thrown on the EDT, so it goes to the EDT's uncaught handler, never to the
                // caller.
                throw new IllegalStateException(ex);
            }
        });
    }

    static void later(Runnable task) {
        EventQueue.invokeLater(task);
    }

    /** Waits until the EDT has done what was queued before. */
    static void settle() throws Exception {
        EventQueue.invokeAndWait(() -> { });
    }

    /** Clicks the button held in the named field, on the EDT, without waiting. */
    static void clickLater(Object o, String button) {
        AbstractButton b = field(o, button);
        later(() -> b.doClick());
    }

    /** Answers the option pane that the action just started shows, and waits until it is answered. */
    void answer(Object a) throws Exception {
        answers.add(a);
        // Waits up to 10 s for the watcher, polling every 150 ms, to take the answer off the
        // queue.
        for (int i = 0; i < 100 && !answers.isEmpty(); i++) {
            Thread.sleep(100);
        }
        settle();
    }

    /** How many licence refusals were shown (and closed) since the last call, waiting the time first. */
    int licenceRefusalsShown(long millis) throws Exception {
        Thread.sleep(millis);
        settle();
        // Reset to zero, so each call counts only refusals since the previous one.
        return licenceRefusals.getAndSet(0);
    }

    /** Waits (up to 30 s) for a showing window of the class. */
    static <T extends Window> T waitFor(Class<T> type) throws Exception {
        // Three rounds of the 10 s wait below, 30 s in all.
        for (int i = 0; i < 3; i++) {
            T w = waitFor(() -> showing(type));
            if (w != null) {
                return w;
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    /** Waits (up to 10 s) until the value, read on the EDT, is not null; answers null if it stays so. */
    static <T> T waitFor(Callable<T> s) throws Exception {
        for (int i = 0; i < 100; i++) {
            T r = edt(s);
            if (r != null) {
                return r;
            }
            Thread.sleep(100);
        }
        return null;
    }

    static <T extends Window> T showing(Class<T> type) {
        for (Window w : Window.getWindows()) {
            if (type.isInstance(w) && w.isShowing()) {
                return type.cast(w);
            }
        }
        return null;
    }

    /** The showing dialog whose title matches, waiting for it. */
    JDialog dialog(String title) throws Exception {
        JDialog d = waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog x && x.isShowing() && title.equals(x.getTitle())) {
                    return x;
                }
            }
            return null;
        });
        if (d == null) {
            fail("no dialog " + title);
        }
        return d;
    }

    /** Waits until the condition holds, else fails naming the windows showing and the errors so far. */
    void until(Callable<Boolean> condition) throws Exception {
        // Boolean.FALSE is mapped to null so the wait goes on until true or the timeout.
        if (waitFor(() -> condition.call() ? Boolean.TRUE : null) == null) {
            fail("condition not met");
        }
    }

    void fail(String what) {
        List<String> shown = new ArrayList<>();
        for (Window w : Window.getWindows()) {
            if (w.isShowing()) {
                shown.add(w instanceof JDialog jd ? jd.getTitle() : w instanceof Frame f ? f.getTitle() : w.toString());
            }
        }
        throw new AssertionError(what + "; showing " + shown + "; " + errors);
    }

    static void closeDialogs() throws Exception {
        EventQueue.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    w.dispose();
                }
            }
        });
    }

    /** Answers option panes, counts licence refusals, hands other dialogs to a handler. */
    void watchDialogs() {
        // The seen list makes sure each dialog is handled once, although it keeps showing until
        // the queued handling disposes it.
        List<Window> seen = new ArrayList<>();
        while (!Thread.currentThread().isInterrupted()) {
            try {
                Thread.sleep(150);
            } catch (InterruptedException e) {
                return;
            }
            for (Window w : Window.getWindows()) {
                // Only JDialogs are handled; frames and other windows are left alone.
                if (!(w instanceof JDialog) || !w.isShowing() || seen.contains(w)) {
                    continue;
                }
                JDialog d = (JDialog) w;
                JOptionPane pane = find(d.getContentPane(), JOptionPane.class);
                javax.swing.JFileChooser chooser = find(d.getContentPane(), javax.swing.JFileChooser.class);
                Consumer<Window> handler = handlers.get(w.getClass().getSimpleName());
                // With stray closing off, a dialog nothing here can answer is left to the test and
                // not marked seen, so it is checked again on the next pass.
                if (!closeStrayDialogs && pane == null && handler == null && (chooser == null || chooseFile == null)) {
                    continue;
                }
                // Marked seen before the handling is queued, as the handling runs on the EDT
                // later.
                seen.add(w);
                EventQueue.invokeLater(() -> {
                    // Priority: a file chooser with a file set, then an option pane, then a named
                    // handler, else an error. chooseFile is read again on the EDT, so a value set
                    // meanwhile is used.
                    if (chooser != null && chooseFile != null) {
                        chooser.setSelectedFile(chooseFile);
                        chooser.approveSelection();
                    } else if (pane != null) {
                        answer(d, pane);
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

    private void answer(JDialog d, JOptionPane pane) {
        Object[] options = pane.getOptions();
        // A standard pane has no options array; YES_OPTION is 0, the same value as OK_OPTION.
        Object first = options != null ? options[0] : JOptionPane.YES_OPTION;
        messages.add(String.valueOf(pane.getMessage()));
        // A licence refusal takes the first option and uses no queued answer.
        if (String.valueOf(pane.getMessage()).contains("licence")) {
            licenceRefusals.incrementAndGet();
            pane.setValue(first);
        } else if (d.getTitle().equals("Error") || answers.isEmpty()) {
            if (d.getTitle().equals("Error")) {
                errors.add(String.valueOf(pane.getMessage()));
            }
            pane.setValue(first);
        } else {
            Object a = answers.remove(0);
            // A string that labels one of the pane's buttons clicks it. Otherwise an input pane
            // gets the answer as its input, and any other pane gets it as its value, so a string
            // that labels no button becomes the value.
            if (a instanceof String label && findButton(pane, label) != null) {
                findButton(pane, label).doClick();
            } else if (pane.getWantsInput()) {
                pane.setInputValue(a);
                pane.setValue(JOptionPane.OK_OPTION);
            } else {
                pane.setValue(a);
            }
        }
        // Disposed after the value is set, which ends the modal wait of the code that showed the
        // pane.
        d.dispose();
    }

    static AbstractButton findButton(Container c, String text) {
        return (AbstractButton) find(c, x -> x instanceof AbstractButton b && text.equals(b.getText()));
    }

    static <T> T find(Container c, Class<T> cls) {
        return cls.cast(find(c, cls::isInstance));
    }

    /** The first component that matches, looked for in menus too. */
    static Component find(Container c, Predicate<Component> p) {
        // A JMenu's items are not among its components, so they are added to be searched too; the
        // search is depth-first.
        List<Component> parts = new ArrayList<>(List.of(c.getComponents()));
        if (c instanceof JMenu m) {
            parts.addAll(List.of(m.getMenuComponents()));
        }
        for (Component k : parts) {
            if (p.test(k)) {
                return k;
            }
            if (k instanceof Container) {
                Component r = find((Container) k, p);
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    /** The value of an object's field, found in its class or a superclass. */
    @SuppressWarnings("unchecked")
    static <T> T field(Object o, String name) {
        // The nearest class that declares the name wins, so a field of the same name in a
        // superclass is never reached.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("no field " + name);
    }

    /** Calls a method of an object (or its superclasses) whose argument count matches. */
    static Object call(Object o, String name, Object... args) {
        // The first method with the name and argument count is used. getDeclaredMethods gives no
        // set order, so overloads with equal counts cannot be told apart; an exception from the
        // method comes back wrapped.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    try {
                        return m.invoke(o, args);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        throw new IllegalArgumentException("no method " + name);
    }

    static void text(Window w, String name, String value) {
        ((JTextField) field(w, name)).setText(value);
    }

    static void click(Object w, String name) {
        ((AbstractButton) field(w, name)).doClick();
    }
}
