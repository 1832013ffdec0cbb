package rensaza;

import com.stratadata.model3.db.ConnectionDetailsHelper;
import com.stratadata.model3.db.DBDriverType;
import com.stratadata.sbconnect.ConnectionParameters;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.h2.tools.RunScript;

import model3.SBdb;
import rensaza.userconnect.Rensaza;
import rensaza.userconnect.SbugsSession;

/**
 * Test support: starts the program (Rensaza.main) on a fresh H2 database made from the shipped
 * schema, finds its windows, drives modal dialogs from the test thread, and collects the errors
 * the program reports (logged at SEVERE by the error handlers).
 */
final class RunningProgram implements AutoCloseable {

    final FrameRensaza frame;
    final SBdb db;
    final List<String> errors = new ArrayList<>();
    private final Handler handler = new Handler() {
        @Override
        public void publish(LogRecord r) {
            if (r.getLevel().intValue() >= Level.SEVERE.intValue()) {
                synchronized (errors) {
                    errors.add(r.getMessage() + (r.getThrown() == null ? "" : ": " + r.getThrown()));
                }
            }
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };

    private RunningProgram(FrameRensaza frame) {
        this.frame = frame;
        this.db = SbugsSession.getDb();
        Logger.getLogger("").addHandler(handler);
    }

    static RunningProgram start(Path dir) throws Exception {
        Path dbFile = dir.resolve("sbugs").toAbsolutePath();
        try (Connection con = DriverManager.getConnection("jdbc:h2:" + dbFile);
                Reader schema = new InputStreamReader(RunningProgram.class.getResourceAsStream("/sql/schema.sql"), StandardCharsets.UTF_8);
                Statement stmt = con.createStatement()) {
            RunScript.execute(con, schema);
            stmt.executeUpdate("INSERT INTO USERDEF (abr, name, sysname, priv) VALUES ('TA', 'Test Analyst', 'tester', 3)");
        }
        System.setProperty(ConnectionParameters.FILE_PROPERTY, dir.resolve("connections.properties").toString());
        ConnectionParameters.addConnection(new ConnectionParameters("test", SBdb.MODEL_VERSION,
                ConnectionDetailsHelper.getConnectionDetails(DBDriverType.H2, "localhost", false, dbFile.toString(), null, null, null, false)));
        // the PDF preview's settings folder, so the viewer does not ask to create one at home
        System.setProperty("swingri.home", dir.toString());
        System.setProperty(SbugsSession.CONNECTION_PROPERTY, "test");
        System.setProperty(SbugsSession.ANALYST_PROPERTY, "TA");
        Rensaza.main(new String[]{"-useSystemErr"});
        FrameRensaza frame = waitFor(FrameRensaza.class);
        return new RunningProgram(frame);
    }

    /** Waits (up to 30 s) for a showing window of the class. */
    static <T extends Window> T waitFor(Class<T> type) throws Exception {
        for (int i = 0; i < 300; i++) {
            AtomicReference<T> found = new AtomicReference<>();
            EventQueue.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) {
                    if (type.isInstance(w) && w.isShowing()) {
                        found.set(type.cast(w));
                    }
                }
            });
            if (found.get() != null) {
                return found.get();
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    /** Runs on the EDT and answers the result. */
    static <T> T edt(Callable<T> task) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> failure = new AtomicReference<>();
        EventQueue.invokeAndWait(() -> {
            try {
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
                throw new IllegalStateException(ex);
            }
        });
    }

    /** Waits until the EDT has done what was queued before. */
    static void settle() throws Exception {
        EventQueue.invokeAndWait(() -> { });
    }

    @SuppressWarnings("unchecked")
    static <T> T get(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(o);
            } catch (NoSuchFieldException ex) {
                // look further up
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** Calls a method with no arguments, or with arguments matched by count. */
    static Object call(Object o, String name, Object... args) throws Exception {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    return m.invoke(o, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** Clicks the button held in the named field, on the EDT, without waiting. */
    static void clickLater(Object o, String button) throws Exception {
        AbstractButton b = get(o, button);
        later(() -> {
            b.doClick();
            return null;
        });
    }

    /** Answers an option pane shown now (confirmations) with the button labelled so. */
    static void answer(String label) throws Exception {
        JDialog d = waitFor(JDialog.class);
        edt(() -> {
            clickButton(d, label);
            return null;
        });
    }

    /**
     * Closes the licence refusals shown within the time (the licence stand-in always refuses)
     * and answers how many there were.
     */
    static int dismissLicenceRefusals(long millis) throws Exception {
        int n = 0;
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            boolean closed = edt(() -> {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing() && String.valueOf(message((JDialog) w)).contains("licence")) {
                        return clickButton((JDialog) w, "OK");
                    }
                }
                return false;
            });
            if (closed) {
                n++;
            } else {
                Thread.sleep(50);
            }
        }
        return n;
    }

    private static Object message(Container c) {
        for (Component k : c.getComponents()) {
            if (k instanceof JOptionPane) {
                return ((JOptionPane) k).getMessage();
            }
            if (k instanceof Container) {
                Object m = message((Container) k);
                if (m != null) {
                    return m;
                }
            }
        }
        return null;
    }

    private static boolean clickButton(Container c, String label) {
        for (Component k : c.getComponents()) {
            if (k instanceof AbstractButton && label.equals(((AbstractButton) k).getText())) {
                ((AbstractButton) k).doClick();
                return true;
            }
            if (k instanceof Container && clickButton((Container) k, label)) {
                return true;
            }
        }
        return false;
    }

    List<String> errors() {
        synchronized (errors) {
            return new ArrayList<>(errors);
        }
    }

    @Override
    public void close() throws Exception {
        Logger.getLogger("").removeHandler(handler);
        EventQueue.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
        if (db != null) {
            db.close();
        }
        System.clearProperty(SbugsSession.CONNECTION_PROPERTY);
        System.clearProperty(SbugsSession.ANALYST_PROPERTY);
        System.clearProperty(ConnectionParameters.FILE_PROPERTY);
    }
}
