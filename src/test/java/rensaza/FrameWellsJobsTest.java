package rensaza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.stratadata.model3.db.ConnectionDetailsHelper;
import com.stratadata.model3.db.DBDriverType;
import com.stratadata.sbconnect.ConnectionParameters;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import org.h2.tools.RunScript;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import model3.SBdb;
import model3.Well;
import model3.project.Project;
import model3.project.WellList;
import com.stratadata.model3.well.WellHeader;
import rensaza.wellheader.DialogWell;
import rensaza.userconnect.Rensaza;
import rensaza.userconnect.SbugsSession;

/**
 * The Wells &amp; Outcrops jobs from the program's start: main window, Wells button, then the job's
 * menu item or dialog. Errors logged or shown as dialogs while a job runs fail the test.
 */
class FrameWellsJobsTest {

    @TempDir
    static Path dir;
    private static Thread watcher;
    private static FrameRensaza main;
    private static final List<String> errors = new ArrayList<>();
    private static final Handler errorHandler = new Handler() {
        @Override public void publish(LogRecord r) {
            if (r.getLevel().intValue() >= Level.WARNING.intValue() && r.getThrown() != null) {
                synchronized (errors) {
                    errors.add(r.getMessage() + ": " + r.getThrown());
                }
            }
        }
        @Override public void flush() { }
        @Override public void close() { }
    };

    private FrameWells wells;

    @BeforeAll
    static void start() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Path dbFile = dir.resolve("sbugs").toAbsolutePath();
        try (Connection con = DriverManager.getConnection("jdbc:h2:" + dbFile);
                Reader schema = new InputStreamReader(FrameWellsJobsTest.class.getResourceAsStream("/sql/schema.sql"), StandardCharsets.UTF_8);
                Statement stmt = con.createStatement()) {
            RunScript.execute(con, schema);
            stmt.executeUpdate("INSERT INTO USERDEF (abr, name, sysname, priv) VALUES ('TA', 'Test Analyst', 'tester', 67)");
        }
        System.setProperty(ConnectionParameters.FILE_PROPERTY, dir.resolve("connections.properties").toString());
        ConnectionParameters.addConnection(new ConnectionParameters("test", SBdb.MODEL_VERSION,
                ConnectionDetailsHelper.getConnectionDetails(DBDriverType.H2, "localhost", false, dbFile.toString(), null, null, null, false)));
        System.setProperty(SbugsSession.CONNECTION_PROPERTY, "test");
        System.setProperty(SbugsSession.ANALYST_PROPERTY, "TA");
        Logger.getLogger("").addHandler(errorHandler);
        watcher = new Thread(FrameWellsJobsTest::answerMessages, "option pane answers");
        watcher.setDaemon(true);
        watcher.start();

        Rensaza.main(new String[]{"-useSystemErr"});
        main = waitFor(() -> {
            for (Frame f : Frame.getFrames()) {
                if (f instanceof FrameRensaza && f.isShowing()) {
                    return (FrameRensaza) f;
                }
            }
            return null;
        });
        assertNotNull(main, "main window shown");
    }

    @AfterAll
    static void stop() throws Exception {
        if (watcher != null) {
            watcher.interrupt();
            watcher.join();
        }
        Logger.getLogger("").removeHandler(errorHandler);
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

    @BeforeEach
    void openWells() throws Exception {
        synchronized (errors) {
            errors.clear();
            answers.clear();
        }
        EventQueue.invokeAndWait(() -> findButton(main, "Wells").doClick());
        wells = waitFor(() -> {
            for (Frame f : Frame.getFrames()) {
                if (f instanceof FrameWells && f.isShowing()) {
                    return (FrameWells) f;
                }
            }
            return null;
        });
        assertNotNull(wells, "Wells & Outcrops window shown");
    }

    @AfterEach
    void noErrors() throws Exception {
        EventQueue.invokeAndWait(() -> { });
        synchronized (errors) {
            assertTrue(errors.isEmpty(), errors.toString());
        }
    }

    @Test
    void wellsWindowOpensWithItsMap() throws Exception {
        Object map = get(wells, "wsmp");
        assertNotNull(map, "well selection map");
        jsbchart.block.MapBlock block = ((rensaza.chart.StretchyMapBlockPanel) get(map, "scjp")).getMapBlock();
        assertNotNull(block, "map block");
        assertEquals(2, block.getMembers().size(), "well location layer and background layer");
    }

    @Test
    void projectAddedThroughSelectDialogIsBrowsed() throws Exception {
        later(() -> ((AbstractButton) get(wells, "jButtonProjects")).doClick());
        JDialog select = dialog("Project : Select");
        later(() -> findButton(select, "Add...").doClick());
        JDialog add = dialog("Project : Add");
        EventQueue.invokeAndWait(() -> ((JTextField) get(add, "jTextFieldName")).setText("North Sea"));
        later(() -> findButton(add, "OK").doClick());
        Object selected = waitFor(() -> {
            Object o = ((JComboBox<?>) get(wells, "jComboBoxProject")).getSelectedItem();
            return o instanceof Project p && "North Sea".equals(p.getName()) ? o : null;
        });
        assertNotNull(selected, "new project chosen in the Project combo");
        assertEquals(1, count("SELECT COUNT(*) FROM PROJECT WHERE name = 'North Sea'"));
    }

    @Test
    void wellListAddedToTheChosenProject() throws Exception {
        Project project = db().addProject("Lists", "");
        db().commit();
        EventQueue.invokeAndWait(() -> {
            try {
                invoke(wells, "updateProjectList");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            JComboBox<?> c = (JComboBox<?>) get(wells, "jComboBoxProject");
            for (int i = 0; i < c.getItemCount(); i++) {
                if (c.getItemAt(i) instanceof Project p && p.getID() == project.getID()) {
                    c.setSelectedIndex(i);
                }
            }
        });
        later(() -> ((AbstractButton) get(wells, "jButtonWellList")).doClick());
        JDialog select = dialog("Well List : Select");
        later(() -> findButton(select, "Add...").doClick());
        JDialog add = waitFor(() -> showing(DialogProject.class));
        EventQueue.invokeAndWait(() -> ((JTextField) get(add, "jTextFieldName")).setText("Cored wells"));
        later(() -> findButton(add, "OK").doClick());
        until(() -> count("SELECT COUNT(*) FROM WELLIST WHERE name = 'Cored wells' AND proj_id = " + project.getID()) == 1);
        closeDialogs();
    }

    @Test
    void newWellStoredThroughWellDialog() throws Exception {
        Well well = createWell("Alpha-1");
        assertNotNull(well);
        assertEquals(1, count("SELECT COUNT(*) FROM WELLS WHERE WELL_NAME = 'Alpha-1' AND TD = 2500"));
    }

    @Test
    void wellHeaderEdited() throws Exception {
        showWell(createWell("Bravo-1"));
        wellsMenu("Edit header...");
        JDialog edit = dialog("Well : Edit : Bravo-1");
        EventQueue.invokeAndWait(() -> ((JTextField) get(edit, "jTextFieldOperator")).setText("Operator A"));
        later(() -> findButton(edit, "OK").doClick());
        until(() -> count("SELECT COUNT(*) FROM WELLS WHERE WELL_NAME = 'Bravo-1' AND OPERATOR = 'Operator A'") == 1);
    }

    @Test
    void coredIntervalAdded() throws Exception {
        Well well = createWell("Charlie-1");
        showWell(well);
        wellsMenu("Cored intervals...");
        JDialog cores = dialog("Cores : Charlie-1");
        later(() -> ((AbstractButton) get(cores, "jButtonAdd")).doClick());
        JDialog add = dialog("Add Cored Interval : Charlie-1");
        EventQueue.invokeAndWait(() -> {
            ((JTextField) get(add, "jTextFieldCoreNum")).setText("1");
            ((JTextField) get(add, "jTextFieldTop")).setText("1000");
            ((JTextField) get(add, "jTextFieldBase")).setText("1010");
        });
        later(() -> findButton(add, "OK").doClick());
        until(() -> count("SELECT COUNT(*) FROM CORES WHERE WELL_ID = " + well.getWellID()) == 1);
        EventQueue.invokeAndWait(cores::dispose);
    }

    @Test
    void casingAdded() throws Exception {
        Well well = createWell("Delta-1");
        showWell(well);
        wellsMenu("Casing...");
        JDialog casing = dialog("Casing : Delta-1");
        EventQueue.invokeAndWait(() -> {
            ((JTextField) get(casing, "jTextFieldDepth")).setText("500");
            ((JTextField) get(casing, "jTextFieldDiameter")).setText("13.375");
            findButton(casing, "Add").doClick();
        });
        assertEquals(1, count("SELECT COUNT(*) FROM CASING WHERE WELL_ID = " + well.getWellID()));
        EventQueue.invokeAndWait(casing::dispose);
    }

    @Test
    void seismicMarkerAdded() throws Exception {
        Well well = createWell("Echo-1");
        showWell(well);
        wellsMenu("Seismic markers...");
        JDialog markers = dialog("Seismic Markers : Echo-1");
        later(() -> ((AbstractButton) get(markers, "jButtonAdd")).doClick());
        JDialog add = dialog("Seismic Marker : Add");
        EventQueue.invokeAndWait(() -> {
            ((JTextField) get(add, "jTextFieldDepth")).setText("1200");
            ((JTextField) get(add, "jTextFieldName")).setText("Top Chalk");
        });
        later(() -> findButton(add, "OK").doClick());
        until(() -> count("SELECT COUNT(*) FROM WELLSMARK WHERE WELL_ID = " + well.getWellID()) == 1);
        EventQueue.invokeAndWait(markers::dispose);
    }

    @Test
    void wellDeleted() throws Exception {
        Well well = createWell("Foxtrot-1");
        showWell(well);
        synchronized (errors) {
            answers.add("Yes");
        }
        wellsMenu("Delete");
        until(() -> count("SELECT COUNT(*) FROM WELLS WHERE WELL_ID = " + well.getWellID()) == 0);
    }


    @Test
    void deviationSurveyStored() throws Exception {
        Well well = createWell("Golf-1");
        showWell(well);
        wellsMenu("Deviation survey (TVD)...");
        JDialog tvd = dialog("Deviation Survey : Edit");
        answer("2");
        later(() -> ((AbstractButton) get(tvd, "jButtonAddRows")).doClick());
        until(() -> ((JTable) get(tvd, "jTableTVD")).getRowCount() == 2);
        EventQueue.invokeAndWait(() -> {
            JTable table = (JTable) get(tvd, "jTableTVD");
            table.setValueAt("0", 0, 0);
            table.setValueAt("0", 0, 1);
            table.setValueAt("1000", 1, 0);
            table.setValueAt("990", 1, 1);
        });
        later(() -> ((AbstractButton) get(tvd, "jButtonOK")).doClick());
        until(() -> count("SELECT COUNT(*) FROM WELLTVD WHERE WELL_ID = " + well.getWellID()) == 2);
    }

    @Test
    void projectWellsListedAndMapped() throws Exception {
        Well well = createWell("Hotel-1");
        projectWithWell(well);
        until(() -> ((javax.swing.JList<?>) get(wells, "jListWells")).getModel().getSize() == 1);
        until(() -> ((List<?>) get(get(wells, "wsmp"), "wells")).contains(well));
    }

    @Test
    void sidetrackListedUnderItsParent() throws Exception {
        Well parent = createWell("Zulu-1");
        Well sidetrack = createWell("Able-1");
        Well other = createWell("Mike-1");
        WellHeader h = sidetrack.getHeader().getWellHeaderCopy();
        h.setParentWellID(parent.getWellID());
        sidetrack.update(h);
        db().commit();
        projectWithWell(parent, sidetrack, other);
        javax.swing.JList<?> list = (javax.swing.JList<?>) get(wells, "jListWells");
        until(() -> list.getModel().getSize() == 3);
        assertEquals(List.of(other, parent, sidetrack), List.of(list.getModel().getElementAt(0), list.getModel().getElementAt(1), list.getModel().getElementAt(2)));
    }

    @Test
    void projectWellPositionsExportedAsKml() throws Exception {
        projectWithWell(createWell("India-1"));
        Path kml = dir.resolve("wells.kml");
        answer(JOptionPane.OK_OPTION);
        later(() -> ((AbstractButton) get(wells, "jMenuItemKml")).doClick());
        JFileChooser chooser = waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog d && d.isShowing() && find(d.getContentPane(), x -> x instanceof JFileChooser) instanceof JFileChooser fc) {
                    return fc;
                }
            }
            return null;
        });
        assertNotNull(chooser, "file chooser");
        later(() -> {
            chooser.setSelectedFile(kml.toFile());
            chooser.approveSelection();
        });
        until(() -> Files.exists(kml) && Files.readString(kml).contains("</kml>"));
        assertTrue(Files.readString(kml).contains("India-1"));
        // the message that follows the export takes the queued answer before the test ends
        until(() -> {
            synchronized (errors) {
                return answers.isEmpty();
            }
        });
    }

    @Test
    void wellRemovedFromWellList() throws Exception {
        Well well = createWell("Juliet-1");
        WellList list = projectWithWell(well);
        until(() -> ((javax.swing.JList<?>) get(wells, "jListWells")).getModel().getSize() == 1);
        EventQueue.invokeAndWait(() -> ((javax.swing.JList<?>) get(wells, "jListWells")).setSelectedIndex(0));
        answer("Yes");
        wellsMenu("Remove from well list...");
        until(() -> count("SELECT COUNT(*) FROM WELLIST_MBR WHERE wellist_id = " + list.getID()) == 0);
    }

    @Test
    void projectMembershipShown() throws Exception {
        Well well = createWell("Kilo-1");
        projectWithWell(well);
        EventQueue.invokeAndWait(() -> ((javax.swing.JList<?>) get(wells, "jListWells")).setSelectedValue(well, false));
        wellsMenu("Project / well list membership...");
        JDialog d = dialog("Project and Well List Membership");
        JTable table = (JTable) find(d.getContentPane(), x -> x instanceof JTable);
        assertTrue(table.getRowCount() >= 1 && table.getColumnCount() >= 2);
        EventQueue.invokeAndWait(d::dispose);
    }

    /** A project with one well list holding the wells (the first located), chosen in the Project combo. */
    WellList projectWithWell(Well well, Well... more) throws Exception {
        WellList[] made = new WellList[1];
        EventQueue.invokeAndWait(() -> {
            try {
                WellHeader h = well.getHeader().getWellHeaderCopy();
                h.setLat_dec(57.5);
                h.setLong_dec(1.5);
                well.update(h);
                Project project = db().addProject("P " + well.getWellName(), "");
                made[0] = db().addWellList("All", "", project.getID());
                db().addWellToWellList(well, made[0].getID());
                for (Well w : more) {
                    db().addWellToWellList(w, made[0].getID());
                }
                db().commit();
                invoke(wells, "updateProjectList");
                JComboBox<?> c = (JComboBox<?>) get(wells, "jComboBoxProject");
                for (int i = 0; i < c.getItemCount(); i++) {
                    if (c.getItemAt(i) instanceof Project p && p.getID() == project.getID()) {
                        c.setSelectedIndex(i);
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        return made[0];
    }

    @Test
    void personAddedThroughPersonnel() throws Exception {
        later(() -> ((AbstractButton) get(main, "jMenuItemPersonnel")).doClick());
        JDialog personnel = dialog("Personnel");
        later(() -> findButton(personnel, "Add..").doClick());
        JDialog add = dialog("Person : Add");
        EventQueue.invokeAndWait(() -> {
            ((JTextField) get(add, "jTextFieldID")).setText("JB");
            ((JTextField) get(add, "jTextFieldName")).setText("Jo Bloggs");
            ((JTextField) get(add, "jTextFieldSysName")).setText("jbloggs");
        });
        later(() -> ((AbstractButton) get(add, "jButtonOK")).doClick());
        until(() -> count("SELECT COUNT(*) FROM USERDEF WHERE abr = 'JB' AND name = 'Jo Bloggs'") == 1);
        EventQueue.invokeAndWait(personnel::dispose);
    }

    static void answer(Object a) {
        synchronized (errors) {
            answers.add(a);
        }
    }

    @Test
    void projectDeletedThroughSelectDialog() throws Exception {
        Project project = db().addProject("Old project", "");
        db().commit();
        later(() -> ((AbstractButton) get(wells, "jButtonProjects")).doClick());
        JDialog select = dialog("Project : Select");
        EventQueue.invokeAndWait(() -> ((javax.swing.JList<?>) get(select, "jListProjects")).setSelectedValue(project, false));
        answer(JOptionPane.YES_OPTION);
        later(() -> findButton(select, "Delete").doClick());
        until(() -> count("SELECT COUNT(*) FROM PROJECT WHERE proj_id = " + project.getID()) == 0);
        closeDialogs();
    }

    @Test
    void shownWellsSavedAsNewWellList() throws Exception {
        Project project = db().addProject("Saved", "");
        db().commit();
        Well well = createWell("Lima-1");
        showWell(well);
        answer(JOptionPane.YES_OPTION);
        wellsMenu("Save as well list...");
        JDialog select = dialog("Well List : Select");
        EventQueue.invokeAndWait(() -> {
            JComboBox<?> c = (JComboBox<?>) get(select, "jComboBoxProject");
            for (int i = 0; i < c.getItemCount(); i++) {
                if (c.getItemAt(i) instanceof Project p && p.getID() == project.getID()) {
                    c.setSelectedIndex(i);
                }
            }
        });
        later(() -> findButton(select, "Add...").doClick());
        JDialog add = dialog("Well List : Add");
        EventQueue.invokeAndWait(() -> ((JTextField) get(add, "jTextFieldName")).setText("Saved wells"));
        later(() -> findButton(add, "OK").doClick());
        until(() -> count("SELECT COUNT(*) FROM WELLIST_MBR m JOIN WELLIST l ON l.wellist_id = m.wellist_id"
                + " WHERE l.name = 'Saved wells' AND m.well_id = " + well.getWellID()) == 1);
    }


    // ---- helpers

    static final List<Object> answers = new ArrayList<>();

    /** Answers each message box with the next queued answer; an unexpected one is closed and counts as an error. */
    private static void answerMessages() {
        while (true) {
            try {
                Thread.sleep(150);
                EventQueue.invokeAndWait(() -> {
                    for (Window w : Window.getWindows()) {
                        if (w instanceof JDialog d && d.isShowing()
                                && find(d.getContentPane(), x -> x instanceof JOptionPane) instanceof JOptionPane pane) {
                            synchronized (errors) {
                                if (answers.isEmpty()) {
                                    errors.add(d.getTitle() + ": " + pane.getMessage());
                                    pane.setValue(JOptionPane.CLOSED_OPTION);
                                } else if (pane.getWantsInput()) {
                                    pane.setInputValue(answers.remove(0));
                                    pane.setValue(JOptionPane.OK_OPTION);
                                } else {
                                    pane.setValue(answers.remove(0));
                                }
                            }
                        }
                    }
                });
            } catch (InterruptedException | java.lang.reflect.InvocationTargetException e) {
                return;
            }
        }
    }

    static SBdb db() {
        return SbugsSession.getDb();
    }

    static int count(String sql) throws Exception {
        try (Statement st = db().getDatabase().createStatement(); java.sql.ResultSet rs = st.executeQuery(sql)) {
            rs.next();
            return rs.getInt(1);
        }
    }

    /** Adds a well through the well header dialog as File > New well opens it behind the licence check. */
    Well createWell(String name) throws Exception {
        DialogWell[] d = new DialogWell[1];
        later(() -> {
            try {
                d[0] = new DialogWell(wells, true, db(), null);
                d[0].setVisible(true);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        JDialog add = dialog("Well : Add");
        EventQueue.invokeAndWait(() -> {
            ((JTextField) get(add, "jTextFieldWellName")).setText(name);
            ((JTextField) get(add, "jTextFieldWellCode")).setText(name.toUpperCase());
            ((JTextField) get(add, "jTextFieldTD")).setText("2500");
        });
        later(() -> findButton(add, "OK").doClick());
        return waitFor(() -> !add.isShowing() && d[0] != null && d[0].isOK() ? d[0].getWell() : null);
    }

    /** Lists the well in the Wells window (outside any project) and selects it. */
    void showWell(Well well) throws Exception {
        EventQueue.invokeAndWait(() -> {
            ((JComboBox<?>) get(wells, "jComboBoxProject")).setSelectedIndex(0);
            wells.addWellSelection(List.of(well));
            ((javax.swing.JList<?>) get(wells, "jListWells")).setSelectedValue(well, true);
        });
    }

    void wellsMenu(String text) throws Exception {
        javax.swing.JMenu menu = (javax.swing.JMenu) get(wells, "jMenuWells");
        AbstractButton item = (AbstractButton) find(menu, x -> x instanceof JMenuItem m && text.equals(m.getText()));
        assertNotNull(item, text);
        assertTrue(item.isEnabled(), text + " enabled");
        later(item::doClick);
    }

    static void later(Runnable r) {
        EventQueue.invokeLater(r);
    }

    static Object get(Object o, String field) {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(field);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException(field);
    }

    static Object invoke(Object o, String method) throws Exception {
        java.lang.reflect.Method m = o.getClass().getDeclaredMethod(method);
        m.setAccessible(true);
        return m.invoke(o);
    }

    static <T extends Window> T showing(Class<T> type) {
        for (Window w : Window.getWindows()) {
            if (type.isInstance(w) && w.isShowing()) {
                return type.cast(w);
            }
        }
        return null;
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

    interface Supplier<T> {
        T get() throws Exception;
    }

    static <T> T waitFor(Supplier<T> s) throws Exception {
        for (int i = 0; i < 100; i++) {
            T[] r = newArray();
            Exception[] ex = new Exception[1];
            EventQueue.invokeAndWait(() -> {
                try {
                    r[0] = s.get();
                } catch (Exception e) {
                    ex[0] = e;
                }
            });
            if (ex[0] != null) {
                throw ex[0];
            }
            if (r[0] != null) {
                return r[0];
            }
            Thread.sleep(100);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T> T[] newArray() {
        return (T[]) new Object[1];
    }

    static AbstractButton findButton(Container c, String text) {
        return (AbstractButton) find(c, x -> x instanceof AbstractButton b && text.equals(b.getText()));
    }

    static Component find(Container c, Predicate<Component> p) {
        for (Component x : c.getComponents()) {
            if (p.test(x)) {
                return x;
            }
            if (x instanceof Container cc) {
                Component f = find(cc, p);
                if (f != null) {
                    return f;
                }
            }
        }
        if (c instanceof javax.swing.JMenu m) {
            for (Component x : m.getMenuComponents()) {
                if (p.test(x)) {
                    return x;
                }
                if (x instanceof Container cc) {
                    Component f = find(cc, p);
                    if (f != null) {
                        return f;
                    }
                }
            }
        }
        if (c instanceof javax.swing.JFrame f && f.getJMenuBar() != null && c != f.getJMenuBar()) {
            return find(f.getJMenuBar(), p);
        }
        return null;
    }

    /** The showing dialog whose title matches, waiting for it. */
    static JDialog dialog(String title) throws Exception {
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
    static void until(Supplier<Boolean> condition) throws Exception {
        if (waitFor(() -> condition.get() ? Boolean.TRUE : null) == null) {
            fail("condition not met");
        }
    }

    static void fail(String what) {
        {
            List<String> shown = new ArrayList<>();
            for (Window w : Window.getWindows()) {
                if (w.isShowing()) {
                    shown.add(w instanceof JDialog jd ? jd.getTitle() : w instanceof Frame f ? f.getTitle() : w.toString());
                }
            }
            synchronized (errors) {
                throw new AssertionError(what + "; showing " + shown + "; " + errors);
            }
        }
    }
}
