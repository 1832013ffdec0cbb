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
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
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
import javax.swing.JTextField;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import jsbchart.block.BlockType;
import jsbchart.block.ChartBlock;
import jsbchart.core.BlockTemplate;
import jsbchart.core.Chart;
import jsbchart.core.ChartManager;
import jsbchart.core.PanelOcc;
import jsbchart.core.PanelTemplate;
import jsbchart.panel.PanelType;

import org.h2.tools.RunScript;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import model3.SBdb;
import rensaza.chart.JPanelChartShortcuts;
import rensaza.chart.properties.PanelPropertiesTableModel;
import rensaza.io.ImageFileType;
import rensaza.userconnect.Rensaza;
import rensaza.userconnect.SbugsSession;

/**
 * The Charts window from the program's start: main window, Charts button, a new well block
 * template from the start tab's shortcut, a panel template's properties edited and saved, the block
 * template's panels saved, and the chart written to a PDF file by the chart exporter.
 */
class FrameChartJobsTest {

    @TempDir
    Path dir;

    private final List<String> errors = new ArrayList<>();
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

    @Test
    void newBlockTemplateIsOpenedEditedSavedAndExported() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Path dbFile = dir.resolve("sbugs").toAbsolutePath();
        try (Connection con = DriverManager.getConnection("jdbc:h2:" + dbFile);
                Reader schema = new InputStreamReader(getClass().getResourceAsStream("/sql/schema.sql"), StandardCharsets.UTF_8);
                Statement stmt = con.createStatement()) {
            RunScript.execute(con, schema);
            stmt.executeUpdate("INSERT INTO USERDEF (abr, name, sysname, priv) VALUES ('TA', 'Test Analyst', 'tester', 1091)");
        }
        System.setProperty(ConnectionParameters.FILE_PROPERTY, dir.resolve("connections.properties").toString());
        ConnectionParameters.addConnection(new ConnectionParameters("test", SBdb.MODEL_VERSION,
                ConnectionDetailsHelper.getConnectionDetails(DBDriverType.H2, "localhost", false, dbFile.toString(), null, null, null, false)));
        System.setProperty(SbugsSession.CONNECTION_PROPERTY, "test");
        System.setProperty(SbugsSession.ANALYST_PROPERTY, "TA");
        Logger.getLogger("").addHandler(handler);
        try {
            Rensaza.main(new String[]{"-useSystemErr"});
            FrameRensaza main = waitFor(FrameRensaza.class);
            SBdb db = SbugsSession.getDb();
            ChartManager cm = main.getChartManager();
            PanelTemplate zones = cm.addPanelTemplate(PanelType.CHRONOZONE, "Chrono zones", "", 0, null, null, true);
            db.commit();

            click(main, "jButtonCharts");
            FrameChart frame = waitFor(FrameChart.class);

            // Start tab: New well block template, named in the description dialog.
            JPanelChartShortcuts shortcuts = find(frame, JPanelChartShortcuts.class);
            EventQueue.invokeLater(() -> shortcuts.getNewWellBlockButton().doClick());
            DialogChartDesc desc = waitFor(DialogChartDesc.class);
            edt(() -> {
                ((JTextField) field(desc, "jTextFieldName")).setText("Well summary");
                ((AbstractButton) field(desc, "jButtonOK")).doClick();
                return null;
            });
            settle();
            Chart chart = edt(frame::getSelectedChart);
            assertNotNull(chart, "the new block template opens in a tab");
            BlockTemplate block = (BlockTemplate) edt(() -> ((FrameChart.JScrollPaneChartTemplate) frame.jTabbedPaneChart.getSelectedComponent()).getTemplate());
            assertEquals("Well summary", block.getName());
            assertEquals(BlockType.WELL, block.getType());

            // A panel dropped on the block; Save stores the block template's panels.
            edt(() -> {
                ChartBlock cb = (ChartBlock) chart.getBlockSingle();
                cb.addMember(jsbchart.panel.PanelFactory.createPanel(cb, zones, new PanelOcc(zones.getID())));
                frame.fireChartComponentAdded(cb);
                ((AbstractButton) field(frame, "jButtonSave")).doClick();
                return null;
            });
            assertEquals(List.of(zones.getID()), ints(db, "SELECT panel_id FROM CHTBLOCKMBR WHERE block_id = " + block.getID()));

            // The panel template selected in the tree shows its properties; an edited row is saved.
            String before = strings(db, "SELECT p_prop FROM CHTPANL WHERE panel_id = " + zones.getID()).get(0);
            edt(() -> {
                frame.jTreePanels.setSelectionPath(path(frame.treeModel, frame.treeModel.getRoot(), zones));
                javax.swing.table.TableModel model = frame.jTableProperties.getModel();
                assertTrue(model instanceof PanelPropertiesTableModel, model.getClass().getName());
                PanelPropertiesTableModel pm = (PanelPropertiesTableModel) model;
                // Rows 0-7 are the panel's place in the block and the Save row; then the template's properties.
                for (int row = 8; row < pm.getRowCount(); row++) {
                    if (pm.isCellEditable(row, 1) && pm.getCellClass(row, 1) == String.class && !pm.isTitleRow(row)) {
                        pm.setValueAt("Edited title", row, 1);
                        break;
                    }
                }
                Method save = PanelPropertiesTableModel.class.getDeclaredMethod("saveTemplate");
                save.setAccessible(true);
                save.invoke(pm);
                return null;
            });
            String after = strings(db, "SELECT p_prop FROM CHTPANL WHERE panel_id = " + zones.getID()).get(0);
            assertTrue(after.contains("Edited title") && !before.contains("Edited title"), after);

            File pdf = dir.resolve("chart.pdf").toFile();
            ChartExporter.saveVectorImage(pdf, ImageFileType.PDF, chart, db, true, false);
            assertTrue(Files.readString(pdf.toPath(), StandardCharsets.ISO_8859_1).startsWith("%PDF"));
            assertTrue(errors().isEmpty(), errors().toString());
        } finally {
            Logger.getLogger("").removeHandler(handler);
            EventQueue.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) {
                    w.dispose();
                }
            });
            if (SbugsSession.getDb() != null) {
                SbugsSession.getDb().close();
            }
            System.clearProperty(SbugsSession.CONNECTION_PROPERTY);
            System.clearProperty(SbugsSession.ANALYST_PROPERTY);
            System.clearProperty(ConnectionParameters.FILE_PROPERTY);
        }
    }

    private List<String> errors() {
        synchronized (errors) {
            return new ArrayList<>(errors);
        }
    }

    private static List<Integer> ints(SBdb db, String sql) throws Exception {
        List<Integer> l = new ArrayList<>();
        for (String v : strings(db, sql)) {
            l.add(Integer.valueOf(v));
        }
        return l;
    }

    private static List<String> strings(SBdb db, String sql) throws Exception {
        List<String> l = new ArrayList<>();
        try (Statement stmt = db.getDatabase().createStatement(); ResultSet rs = stmt.executeQuery(sql)) {
            while (rs.next()) {
                l.add(rs.getString(1));
            }
        }
        return l;
    }

    /** The tree path from a node to the object, or null. */
    private static TreePath path(TreeModel model, Object node, Object target) {
        if (node == target) {
            return new TreePath(node);
        }
        for (int i = 0; i < model.getChildCount(node); i++) {
            TreePath p = path(model, model.getChild(node, i), target);
            if (p != null) {
                return prepend(node, p);
            }
        }
        return null;
    }

    private static TreePath prepend(Object node, TreePath p) {
        Object[] o = new Object[p.getPathCount() + 1];
        o[0] = node;
        System.arraycopy(p.getPath(), 0, o, 1, p.getPathCount());
        return new TreePath(o);
    }

    private static void click(Object o, String button) throws Exception {
        AbstractButton b = (AbstractButton) field(o, button);
        EventQueue.invokeLater(b::doClick);
    }

    private static Object field(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException ex) {
                // look further up
            }
        }
        throw new NoSuchFieldException(name);
    }

    private static <T> T find(Container c, Class<T> type) {
        for (Component k : c.getComponents()) {
            if (type.isInstance(k)) {
                return type.cast(k);
            }
            if (k instanceof Container) {
                T t = find((Container) k, type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    private static <T extends Window> T waitFor(Class<T> type) throws Exception {
        for (int i = 0; i < 300; i++) {
            T found = edt(() -> {
                for (Window w : Window.getWindows()) {
                    if (type.isInstance(w) && w.isShowing()) {
                        return type.cast(w);
                    }
                }
                return null;
            });
            if (found != null) {
                return found;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    private static <T> T edt(Callable<T> task) throws Exception {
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

    private static void settle() throws Exception {
        EventQueue.invokeAndWait(() -> { });
    }
}
