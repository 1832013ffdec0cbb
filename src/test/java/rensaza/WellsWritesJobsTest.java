/*
 * Drives the Wells window the way a user would and checks each write by querying the stored rows
 * afterwards. Most tests build a well with addWell2500, open it with showWell, choose a Wells-menu
 * entry with wellsMenu, and then steer the dialog that appears. That steering happens either in a
 * handler registered under the dialog's name before it opens, or directly through run. Results are
 * checked with waitUntil, which polls instead of checking once, so a write that lands after the
 * click returns still passes. The wells field is set by showWell or by the create-database test,
 * and wellsMenu reads it, so one of those must run first.
 */
package rensaza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.stratadata.model3.well.WellHeader;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTable;

import org.h2.tools.RunScript;
import org.junit.jupiter.api.Test;

import model3.CoredInterval;
import model3.SBdb;
import model3.Well;
import model3.project.Project;
import model3.project.WellList;

import com.stratadata.model3.db.BasicConnectionFactory;
import com.stratadata.model3.db.ConnectionDetailsHelper;
import com.stratadata.model3.db.DBDriverType;

/**
 * Wells window writes from the program's start, each checked through a second connection: a
 * saved well list, a deleted cored interval, a LAS import and delete, a core image, and Create
 * database.
 */
class WellsWritesJobsTest extends ProgramJobsTestBase {

    /**
     * Stays null until showWell or the create-database test assigns it; wellsMenu and
     * invokeUpdateProjectList both dereference it.
     */
    private FrameWells wells;

    /**
     * Writes a terminal depth of 2500 into a copy of the header and passes that copy back through
     * update, then commits before returning the well.
     */
    private Well addWell2500(String name) throws Exception {
        Well well = addWell(name);
        WellHeader h = well.getHeader().getWellHeaderCopy();
        h.setTerminalDepth(2500.0);
        well.update(h);
        db.commit();
        return well;
    }

    /** Opens the Wells window listing the well (outside any project) with it selected. */
    private void showWell(Well well) throws Exception {
        // the modeless well dialogs stay open for the test to drive
        handlers.put("DialogCores", w -> { });
        handlers.put("DialogCurves", w -> { });
        // Keeps the opened frame in the field so that wellsMenu can later reach its menu.
        wells = openFrame("jButtonWells", FrameWells.class);
        // Field lookups throw checked exceptions that the lambda cannot declare, so they are
        // rethrown wrapped in IllegalStateException.
        run(() -> {
            try {
                ((JComboBox<?>) field(wells, "jComboBoxProject")).setSelectedIndex(0);
                // Adds the well to the list before the next line selects it, because
                // setSelectedValue finds nothing to select for a value the list does not hold.
                wells.addWellSelection(List.of(well));
                ((JList<?>) field(wells, "jListWells")).setSelectedValue(well, true);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /**
     * Clicks the first menu item whose text equals the given text exactly, then returns. The
     * instanceof test skips components that are not buttons, such as separators. If nothing
     * matches, the test fails with an AssertionError.
     */
    private void wellsMenu(String text) throws Exception {
        javax.swing.JMenu menu = (javax.swing.JMenu) field(wells, "jMenuWells");
        for (java.awt.Component c : menu.getMenuComponents()) {
            if (c instanceof AbstractButton b && text.equals(b.getText())) {
                run(b::doClick);
                return;
            }
        }
        throw new AssertionError("no menu item " + text);
    }

    /**
     * Runs the query up to 100 times with 100 ms sleeps, so it waits about ten seconds at most,
     * then asserts once more. Results are compared as strings, so a count is expected as text, for
     * example "1". The failure message carries the SQL and the errors collected so far.
     */
    private void waitUntil(String sql, String expected, Object... params) throws Exception {
        for (int i = 0; i < 100 && !expected.equals(queryString(sql, params)); i++) {
            Thread.sleep(100);
        }
        assertEquals(expected, queryString(sql, params), sql + "; " + errors);
    }

    @Test
    void wellsSavedAsWellListAreStored() throws Exception {
        Well well = addWell2500("List-1");
        Project project = db.addProject("Saved", "");
        WellList list = db.addWellList("Saved wells", "", project.getID());
        db.commit();
        showWell(well);
        // Picks the project by its displayed string and the well list by its ID, then confirms the
        // dialog; if several entries match, the last matching index is the one left selected.
        handlers.put("DialogSelectProjectWellList", w -> {
            try {
                JComboBox<?> projects = (JComboBox<?>) field(w, "jComboBoxProject");
                for (int i = 0; i < projects.getItemCount(); i++) {
                    if (project.getName().equals(String.valueOf(projects.getItemAt(i)))) {
                        projects.setSelectedIndex(i);
                    }
                }
                JList<?> lists = (JList<?>) field(w, "jListWellLists");
                for (int i = 0; i < lists.getModel().getSize(); i++) {
                    if (((WellList) lists.getModel().getElementAt(i)).getID() == list.getID()) {
                        lists.setSelectedIndex(i);
                    }
                }
                click(w, "jButtonOK");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        wellsMenu("Save as well list...");
        // Exactly one membership row pairing this list and this well shows that the save reached
        // the table.
        waitUntil("SELECT COUNT(*) FROM WELLIST_MBR WHERE wellist_id=? AND well_id=?", "1", list.getID(), well.getWellID());
    }

    @Test
    void coredIntervalDeletedIsGone() throws Exception {
        Well well = addWell2500("Core-1");
        well.getCores().add(new CoredInterval(1000, 1010, "1", true, null));
        db.commit();
        // Waits for the added core to appear in CORES before opening the window, so the later
        // count of 0 shows a deletion rather than a row that was never written.
        waitUntil("SELECT COUNT(*) FROM CORES WHERE well_id=?", "1", well.getWellID());
        showWell(well);
        wellsMenu("Cored intervals...");
        // The dialog is found by a title built from the well's name, so it must match the name
        // given to addWell2500.
        JDialog cores = dialog("Cores : Core-1");
        run(() -> {
            try {
                ((JTable) field(cores, "jTableCores")).setRowSelectionInterval(0, 0);
                click(cores, "jButtonDelete");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        waitUntil("SELECT COUNT(*) FROM CORES WHERE well_id=?", "0", well.getWellID());
        // The empty DialogCores handler leaves this dialog open, so it is disposed here.
        run(cores::dispose);
    }

    @Test
    void coreShiftAddedThenClosedWithTheWindowButtonIsDropped() throws Exception {
        Well well = addWell2500("Shift-1");
        showWell(well);
        wellsMenu("Cored intervals...");
        JDialog cores = dialog("Cores : Shift-1");
        // Adds a shift and then sends WINDOW_CLOSING, as the title-bar close button would, instead
        // of confirming with a button.
        handlers.put("DialogCoreShifts", w -> {
            click(w, "jButtonAdd");
            w.dispatchEvent(new java.awt.event.WindowEvent(w, java.awt.event.WindowEvent.WINDOW_CLOSING));
        });
        run(() -> click(cores, "jButtonShifts"));
        // Reads the shift count through edt; zero shows that the added shift was not kept once the
        // window was closed.
        assertEquals(0, (int) edt(() -> well.getCoreShiftObj().size()));
        run(cores::dispose);
    }

    @Test
    void lasCurveReadAndDeletedAreStored() throws Exception {
        Well well = addWell2500("Log-1");
        // MERGE keyed on abr inserts the GR definition or updates an existing one, so this line
        // works whether or not the schema already holds GR.
        try (Statement st = db.getDatabase().createStatement()) {
            st.executeUpdate("MERGE INTO LOGDEF (abr, title, units) KEY (abr) VALUES ('GR', 'Gamma ray', 'API')");
        }
        db.commit();
        File las = dir.resolve("log1.las").toFile();
        // A three-step log from 1000 to 1002 m with one GR curve besides depth; the count of 1
        // expected below means only GR becomes a LOG_CURVE row.
        Files.writeString(las.toPath(), """
                ~Version
                VERS. 2.0 :
                WRAP. NO :
                ~Well
                STRT.M 1000 :
                STOP.M 1002 :
                STEP.M 1 :
                NULL. -999.25 :
                ~Curve
                DEPT.M : Depth
                GR.API : Gamma ray
                ~A
                1000 50
                1001 60
                1002 70
                """);
        showWell(well);
        wellsMenu("Wireline logs...");
        JDialog curves = dialog("Wireline Logs : Log-1");
        // Set before Read is clicked; it is the file this test expects Read to load.
        chooseFile = las;
        handlers.put("DialogCurveReader", w -> click(w, "jButtonOK"));
        run(() -> click(curves, "jButtonRead"));
        waitUntil("SELECT COUNT(*) FROM LOG_CURVE WHERE well_id=?", "1", well.getWellID());
        run(() -> {
            try {
                ((JTable) field(curves, "jTableCurves")).setRowSelectionInterval(0, 0);
                click(curves, "jButtonDelete");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // A count of 0 after deleting row 0 shows that the curve stored by Read was removed.
        waitUntil("SELECT COUNT(*) FROM LOG_CURVE WHERE well_id=?", "0", well.getWellID());
        run(curves::dispose);
    }

    @Test
    void coreImageAddedIsStoredWithItsImage() throws Exception {
        Well well = addWell2500("Image-1");
        File png = dir.resolve("core.png").toFile();
        // A 4x4 RGB image, all black by default, is enough for a readable PNG.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        showWell(well);
        wellsMenu("Cored intervals...");
        JDialog cores = dialog("Cores : Image-1");
        chooseFile = png;
        // Add in the images dialog opens this dialog. It sets depths 1000 to 1001, selects the
        // chosen PNG, and confirms.
        handlers.put("DialogCoreImage", w -> {
            text(w, "jTextFieldTopDepth", "1000");
            text(w, "jTextFieldBaseDepth", "1001");
            click(w, "jButtonSelectImage");
            click(w, "jButtonOK");
        });
        handlers.put("DialogCoreImages", w -> click(w, "jButtonAdd"));
        run(() -> click(cores, "jButtonImages"));
        // The row counts whether the stored image holds the bytes or only the file path.
        waitUntil("SELECT COUNT(*) FROM COREIMAGE c JOIN SBIMAGE i ON i.image_id=c.image_id"
                + " WHERE c.well_id=? AND (i.image IS NOT NULL OR i.pic_path=?)", "1", well.getWellID(), png.getPath());
        // The images dialog's handler only clicks Add, so that dialog and the cores dialog are
        // still open; disposing every JDialog clears them.
        run(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog) {
                    w.dispose();
                }
            }
        });
    }

    @Test
    void createDatabaseWritesTheProjectWellsToAFileTheProgramOpens() throws Exception {
        Well well = addWell2500("Export-1");
        Project project = db.addProject("Export", "");
        WellList list = db.addWellList("Export wells", "", project.getID());
        db.addWellsToWellList(List.of(well), list.getID());
        db.commit();
        // the master, made as the README says
        File master = dir.resolve("sbugs3-0.mv.db").toFile();
        // Running the schema on an H2 URL without an extension makes H2 create sbugs3-0.mv.db,
        // which is the master file chosen below.
        try (Connection con = DriverManager.getConnection("jdbc:h2:" + dir.resolve("sbugs3-0").toAbsolutePath());
                Reader schema = new InputStreamReader(getClass().getResourceAsStream("/sql/schema.sql"), StandardCharsets.UTF_8)) {
            RunScript.execute(con, schema);
        }
        wells = openFrame("jButtonWells", FrameWells.class);
        run(() -> {
            try {
                // Refreshes the project list through the private method before selecting the
                // project and well list by item.
                invokeUpdateProjectList();
                ((JComboBox<?>) field(wells, "jComboBoxProject")).setSelectedItem(project);
                ((JComboBox<?>) field(wells, "jComboBoxWellList")).setSelectedItem(list);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        chooseFile = master;
        // A one-element array lets the handler lambda hand the shown dialog back to this thread.
        JDialog[] create = new JDialog[1];
        handlers.put("DialogCreateDatabase", w -> {
            create[0] = (JDialog) w;
            click(w, "jButtonFile");
        });
        javax.swing.JMenuItem item = (javax.swing.JMenuItem) field(wells, "jMenuItemCreateDatabase");
        // Queued with invokeLater so this thread goes on at once and polls below for the dialog.
        java.awt.EventQueue.invokeLater(item::doClick);
        for (int i = 0; i < 100 && create[0] == null; i++) {
            Thread.sleep(100);
        }
        assertNotNull(create[0], "Create database dialog shown; " + errors);
        AbstractButton close = (AbstractButton) field(create[0], "jButtonClose");
        // Waits up to 300 tries of 100 ms, about 30 seconds, for the Close button's text to change
        // to Finish.
        for (int i = 0; i < 300 && !"Finish".equals(close.getText()); i++) {
            Thread.sleep(100);
        }
        assertEquals("Finish", close.getText(), errors.toString());
        run(close::doClick);
        // The copy's path is the master's base name, an underscore, and the code that
        // Well.makeCode gives for the project name.
        String copy = dir.resolve("sbugs3-0_" + Well.makeCode("Export")).toAbsolutePath().toString();
        SBdb opened = new SBdb();
        // Opens the written copy as an H2 database through a fresh SBdb, apart from the running
        // program's connection.
        opened.connect(new BasicConnectionFactory(ConnectionDetailsHelper.getConnectionDetails(DBDriverType.H2, "localhost", false, copy, null, null, null, false)));
        try (Statement st = opened.getDatabase().createStatement();
                ResultSet rs = st.executeQuery("SELECT w.well_name FROM WELLS w JOIN WELLIST_MBR m ON m.well_id=w.well_id")) {
            rs.next();
            assertEquals("Export-1", rs.getString(1));
        } finally {
            // Closes the copy's SBdb in finally so it is closed even when the assertion fails.
            opened.close();
        }
        // The collected error list must still be empty at the end, after every step of the export.
        assertEquals(List.of(), errors);
    }

    private void invokeUpdateProjectList() throws Exception {
        // updateProjectList is private, so it is found by name, made accessible and invoked on
        // wells; wells must already be set.
        java.lang.reflect.Method m = FrameWells.class.getDeclaredMethod("updateProjectList");
        m.setAccessible(true);
        m.invoke(wells);
    }
}
