/*
 * Drives the Wells & Outcrops window end to end from the main window: before each test it opens
 * the window through the Wells button, and the test then performs one job through its buttons,
 * menus and dialogs and checks the database, the window's lists or a written file. Private Swing
 * fields are reached by name through field. Clicks whose dialogs the test must then fill go
 * through later, and dialog then waits for that window by title. Seed data is written through db
 * and committed before the window is told to reload. The helpers create a well through the well
 * dialog, list and select a well, or build a project holding a well list, and tests call them in
 * that order when a job needs a chosen well or project.
 */
package rensaza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import jsbchart.block.BlockType;
import jsbchart.core.BlockTemplate;

import model3.Well;
import model3.project.Project;
import model3.project.WellList;
import com.stratadata.model3.well.WellHeader;
import rensaza.util.UserPrefsHelper;
import rensaza.wellheader.DialogWell;

/**
 * The Wells &amp; Outcrops jobs from the program's start: main window, Wells button, then the job's
 * menu item or dialog. Errors logged or shown as dialogs while a job runs fail the test.
 */
class FrameWellsJobsTest extends ProgramJobsTestBase {

    {
        // Set in an instance initializer, so it already holds on each test instance before any
        // @BeforeEach runs; several tests close their own dialogs with dispose or closeDialogs
        // instead.
        closeStrayDialogs = false;
    }

    /**
     * The Wells window found by openWells for the current test; every test and helper reads its
     * private fields through it.
     */
    private FrameWells wells;

    @BeforeEach
    void openWells() throws Exception {
        // Both queues are shared with the base class, so leftovers from an earlier test are
        // dropped before this one starts.
        errors.clear();
        answers.clear();
        // The button click itself opens no dialog the test must wait on, so it runs synchronously
        // on the event thread.
        EventQueue.invokeAndWait(() -> findButton(main, "Wells").doClick());
        // Scans all frames for a showing FrameWells and returns null until one appears, so waitFor
        // keeps polling; a null after waiting fails the assertion below.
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
        // Lets queued event-thread work finish first, so errors raised by the job's last steps are
        // still caught here.
        settle();
        assertTrue(errors.isEmpty(), errors.toString());
    }

    @Test
    void wellsWindowOpensWithItsMap() throws Exception {
        // wsmp is the window's well selection map; scjp inside it holds the chart panel that owns
        // the map block.
        Object map = field(wells, "wsmp");
        assertNotNull(map, "well selection map");
        jsbchart.block.MapBlock block = ((rensaza.chart.StretchyMapBlockPanel) field(map, "scjp")).getMapBlock();
        assertNotNull(block, "map block");
        // The map block holds exactly two members: the well location layer and the background
        // layer.
        assertEquals(2, block.getMembers().size(), "well location layer and background layer");
    }

    @Test
    void projectAddedThroughSelectDialogIsBrowsed() throws Exception {
        // later is used because the click opens a dialog that the test thread must then find and
        // drive.
        later(() -> ((AbstractButton) field(wells, "jButtonProjects")).doClick());
        JDialog select = dialog("Project : Select");
        later(() -> findButton(select, "Add...").doClick());
        JDialog add = dialog("Project : Add");
        // Typing goes through invokeAndWait so the text is set before OK is clicked.
        EventQueue.invokeAndWait(() -> ((JTextField) field(add, "jTextFieldName")).setText("North Sea"));
        later(() -> findButton(add, "OK").doClick());
        // Polls the Project combo until it holds a Project named North Sea, which shows the new
        // project was also selected and not just stored.
        Object selected = waitFor(() -> {
            Object o = ((JComboBox<?>) field(wells, "jComboBoxProject")).getSelectedItem();
            return o instanceof Project p && "North Sea".equals(p.getName()) ? o : null;
        });
        assertNotNull(selected, "new project chosen in the Project combo");
        // Exactly one row, so the OK click stored the project once.
        assertEquals(1, count("SELECT COUNT(*) FROM PROJECT WHERE name = 'North Sea'"));
    }

    @Test
    void wellListAddedToTheChosenProject() throws Exception {
        // The project is written straight to the database, so the window must be told to reload
        // its project list below.
        Project project = db.addProject("Lists", "");
        db.commit();
        EventQueue.invokeAndWait(() -> {
            try {
                // updateProjectList and the combo selection run in one event-thread task, so the
                // combo holds the new project when it is searched.
                call(wells, "updateProjectList");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            JComboBox<?> c = (JComboBox<?>) field(wells, "jComboBoxProject");
            for (int i = 0; i < c.getItemCount(); i++) {
                // Matched by ID rather than by the Project object just added.
                if (c.getItemAt(i) instanceof Project p && p.getID() == project.getID()) {
                    c.setSelectedIndex(i);
                }
            }
        });
        later(() -> ((AbstractButton) field(wells, "jButtonWellList")).doClick());
        JDialog select = dialog("Well List : Select");
        later(() -> findButton(select, "Add...").doClick());
        // The add dialog for a well list is found by its class, DialogProject, rather than by
        // title.
        JDialog add = waitFor(() -> showing(DialogProject.class));
        EventQueue.invokeAndWait(() -> ((JTextField) field(add, "jTextFieldName")).setText("Cored wells"));
        later(() -> findButton(add, "OK").doClick());
        // The list must be stored under the chosen project's ID, not just by name.
        until(() -> count("SELECT COUNT(*) FROM WELLIST WHERE name = 'Cored wells' AND proj_id = " + project.getID()) == 1);
        // Closes the still-open Well List : Select dialog.
        closeDialogs();
    }

    @Test
    void newWellStoredThroughWellDialog() throws Exception {
        // Every well created through the dialog gets TD 2500, which the count below also checks.
        Well well = createWell("Alpha-1");
        assertNotNull(well);
        assertEquals(1, count("SELECT COUNT(*) FROM WELLS WHERE WELL_NAME = 'Alpha-1' AND TD = 2500"));
    }

    @Test
    void wellHeaderEdited() throws Exception {
        // The well must be listed and selected before the Wells menu items that act on it are
        // used.
        showWell(createWell("Bravo-1"));
        wellsMenu("Edit header...");
        // The edit dialog's title carries the well name.
        JDialog edit = dialog("Well : Edit : Bravo-1");
        EventQueue.invokeAndWait(() -> ((JTextField) field(edit, "jTextFieldOperator")).setText("Operator A"));
        later(() -> findButton(edit, "OK").doClick());
        until(() -> count("SELECT COUNT(*) FROM WELLS WHERE WELL_NAME = 'Bravo-1' AND OPERATOR = 'Operator A'") == 1);
    }

    @Test
    void coredIntervalAdded() throws Exception {
        Well well = createWell("Charlie-1");
        showWell(well);
        wellsMenu("Cored intervals...");
        JDialog cores = dialog("Cores : Charlie-1");
        // The add button is reached by field name and clicked through later because it opens the
        // Add Cored Interval dialog.
        later(() -> ((AbstractButton) field(cores, "jButtonAdd")).doClick());
        JDialog add = dialog("Add Cored Interval : Charlie-1");
        // Core number, top and base depth are filled in one event-thread task so OK sees all
        // three.
        EventQueue.invokeAndWait(() -> {
            ((JTextField) field(add, "jTextFieldCoreNum")).setText("1");
            ((JTextField) field(add, "jTextFieldTop")).setText("1000");
            ((JTextField) field(add, "jTextFieldBase")).setText("1010");
        });
        later(() -> findButton(add, "OK").doClick());
        // Counting by the well's ID proves the interval was stored for this well.
        until(() -> count("SELECT COUNT(*) FROM CORES WHERE WELL_ID = " + well.getWellID()) == 1);
        // The cores dialog stays open after the add, so the test closes it itself.
        EventQueue.invokeAndWait(cores::dispose);
    }

    @Test
    void casingAdded() throws Exception {
        Well well = createWell("Delta-1");
        showWell(well);
        wellsMenu("Casing...");
        JDialog casing = dialog("Casing : Delta-1");
        // Fields and the Add click share one invokeAndWait because this Add opens no further
        // dialog.
        EventQueue.invokeAndWait(() -> {
            ((JTextField) field(casing, "jTextFieldDepth")).setText("500");
            ((JTextField) field(casing, "jTextFieldDiameter")).setText("13.375");
            findButton(casing, "Add").doClick();
        });
        // The Add click ran inside invokeAndWait, so the row is counted at once rather than polled
        // with until.
        assertEquals(1, count("SELECT COUNT(*) FROM CASING WHERE WELL_ID = " + well.getWellID()));
        EventQueue.invokeAndWait(casing::dispose);
    }

    @Test
    void seismicMarkerAdded() throws Exception {
        Well well = createWell("Echo-1");
        showWell(well);
        wellsMenu("Seismic markers...");
        JDialog markers = dialog("Seismic Markers : Echo-1");
        // Adding a marker opens a second dialog for the depth and name.
        later(() -> ((AbstractButton) field(markers, "jButtonAdd")).doClick());
        JDialog add = dialog("Seismic Marker : Add");
        EventQueue.invokeAndWait(() -> {
            ((JTextField) field(add, "jTextFieldDepth")).setText("1200");
            ((JTextField) field(add, "jTextFieldName")).setText("Top Chalk");
        });
        later(() -> findButton(add, "OK").doClick());
        // The markers dialog stays open after the add and is disposed here.
        until(() -> count("SELECT COUNT(*) FROM WELLSMARK WHERE WELL_ID = " + well.getWellID()) == 1);
        EventQueue.invokeAndWait(markers::dispose);
    }

    @Test
    void wellDeleted() throws Exception {
        Well well = createWell("Foxtrot-1");
        showWell(well);
        // Queued before the click so the delete confirmation is answered Yes.
        answers.add("Yes");
        wellsMenu("Delete");
        // Zero rows for the well's ID means the deletion went through.
        until(() -> count("SELECT COUNT(*) FROM WELLS WHERE WELL_ID = " + well.getWellID()) == 0);
    }


    @Test
    void deviationSurveyStored() throws Exception {
        Well well = createWell("Golf-1");
        showWell(well);
        wellsMenu("Deviation survey (TVD)...");
        // The survey editor opens empty for a new well.
        JDialog tvd = dialog("Deviation Survey : Edit");
        // Queued as the answer to the prompt for how many rows to add; 2 rows are expected below.
        answers.add("2");
        later(() -> ((AbstractButton) field(tvd, "jButtonAddRows")).doClick());
        // Rows are filled only after the table has grown to the two rows asked for.
        until(() -> ((JTable) field(tvd, "jTableTVD")).getRowCount() == 2);
        // Row 0 is the surface station (depth 0, TVD 0), row 1 is depth 1000 with TVD 990; column
        // 0 is depth and column 1 TVD.
        EventQueue.invokeAndWait(() -> {
            JTable table = (JTable) field(tvd, "jTableTVD");
            table.setValueAt("0", 0, 0);
            table.setValueAt("0", 0, 1);
            table.setValueAt("1000", 1, 0);
            table.setValueAt("990", 1, 1);
        });
        later(() -> ((AbstractButton) field(tvd, "jButtonOK")).doClick());
        // Two WELLTVD rows, one for each table row.
        until(() -> count("SELECT COUNT(*) FROM WELLTVD WHERE WELL_ID = " + well.getWellID()) == 2);
    }

    @Test
    void projectWellsListedAndMapped() throws Exception {
        Well well = createWell("Hotel-1");
        // projectWithWell gives the well a latitude and longitude, which the map needs to place
        // it.
        projectWithWell(well);
        until(() -> ((javax.swing.JList<?>) field(wells, "jListWells")).getModel().getSize() == 1);
        // The map's own wells list is checked as well as the window's list.
        until(() -> ((List<?>) field(field(wells, "wsmp"), "wells")).contains(well));
    }

    @Test
    void sidetrackListedUnderItsParent() throws Exception {
        Well parent = createWell("Zulu-1");
        Well sidetrack = createWell("Able-1");
        Well other = createWell("Mike-1");
        // The header is copied, changed and written back, making Able-1 a sidetrack of Zulu-1.
        WellHeader h = sidetrack.getHeader().getWellHeaderCopy();
        h.setParentWellID(parent.getWellID());
        sidetrack.update(h);
        db.commit();
        // All three wells go into one well list of a new project.
        projectWithWell(parent, sidetrack, other);
        javax.swing.JList<?> list = (javax.swing.JList<?>) field(wells, "jListWells");
        until(() -> list.getModel().getSize() == 3);
        // Ordered other, parent, sidetrack: Able-1 would sort first by name, but it follows its
        // parent Zulu-1, while Mike-1 sorts before Zulu-1.
        assertEquals(List.of(other, parent, sidetrack), List.of(list.getModel().getElementAt(0), list.getModel().getElementAt(1), list.getModel().getElementAt(2)));
    }

    @Test
    void projectWellPositionsExportedAsKml() throws Exception {
        projectWithWell(createWell("India-1"));
        Path kml = dir.resolve("wells.kml");
        // Queued for the message shown after the export.
        answers.add(JOptionPane.OK_OPTION);
        later(() -> ((AbstractButton) field(wells, "jMenuItemKml")).doClick());
        // The file chooser is found inside whichever showing dialog holds one, since the chooser
        // has no title to wait for.
        JFileChooser chooser = waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog d && d.isShowing() && find(d.getContentPane(), x -> x instanceof JFileChooser) instanceof JFileChooser fc) {
                    return fc;
                }
            }
            return null;
        });
        assertNotNull(chooser, "file chooser");
        // The file is set and approved on the event thread through later, so the export can run
        // once the chooser closes.
        later(() -> {
            chooser.setSelectedFile(kml.toFile());
            chooser.approveSelection();
        });
        // Waits for the closing tag, so the whole file has been written before its content is
        // checked.
        until(() -> Files.exists(kml) && Files.readString(kml).contains("</kml>"));
        assertTrue(Files.readString(kml).contains("India-1"));
        // the message that follows the export takes the queued answer before the test ends
        until(answers::isEmpty);
    }

    @Test
    void wellRemovedFromWellList() throws Exception {
        Well well = createWell("Juliet-1");
        WellList list = projectWithWell(well);
        until(() -> ((javax.swing.JList<?>) field(wells, "jListWells")).getModel().getSize() == 1);
        // The list entry must be selected for the remove item to act on it.
        EventQueue.invokeAndWait(() -> ((javax.swing.JList<?>) field(wells, "jListWells")).setSelectedIndex(0));
        answers.add("Yes");
        wellsMenu("Remove from well list...");
        // No membership rows left for the list's ID means the well was removed from that list.
        until(() -> count("SELECT COUNT(*) FROM WELLIST_MBR WHERE wellist_id = " + list.getID()) == 0);
    }

    @Test
    void projectMembershipShown() throws Exception {
        Well well = createWell("Kilo-1");
        projectWithWell(well);
        EventQueue.invokeAndWait(() -> ((javax.swing.JList<?>) field(wells, "jListWells")).setSelectedValue(well, false));
        wellsMenu("Project / well list membership...");
        JDialog d = dialog("Project and Well List Membership");
        // The membership table is found as the first JTable in the dialog.
        JTable table = (JTable) find(d.getContentPane(), x -> x instanceof JTable);
        // At least one row for the project the well belongs to and at least two columns.
        assertTrue(table.getRowCount() >= 1 && table.getColumnCount() >= 2);
        EventQueue.invokeAndWait(d::dispose);
    }

    /** A project with one well list holding the wells (the first located), chosen in the Project combo. */
    WellList projectWithWell(Well well, Well... more) throws Exception {
        // One-element array so the event-thread lambda can hand the created list back.
        WellList[] made = new WellList[1];
        EventQueue.invokeAndWait(() -> {
            try {
                WellHeader h = well.getHeader().getWellHeaderCopy();
                // Latitude 57.5 and longitude 1.5 are set only on the first well, so it alone is
                // located on the map.
                h.setLat_dec(57.5);
                h.setLong_dec(1.5);
                well.update(h);
                // The project name is built from the first well's name, so each call makes a
                // separately named project.
                Project project = db.addProject("P " + well.getWellName(), "");
                made[0] = db.addWellList("All", "", project.getID());
                db.addWellToWellList(well, made[0].getID());
                for (Well w : more) {
                    db.addWellToWellList(w, made[0].getID());
                }
                db.commit();
                // Reload and selection follow the commit so the combo sees the new project and its
                // well list.
                call(wells, "updateProjectList");
                JComboBox<?> c = (JComboBox<?>) field(wells, "jComboBoxProject");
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
        // Personnel is a main-window menu item, not part of the Wells window.
        later(() -> ((AbstractButton) field(main, "jMenuItemPersonnel")).doClick());
        JDialog personnel = dialog("Personnel");
        later(() -> findButton(personnel, "Add..").doClick());
        JDialog add = dialog("Person : Add");
        EventQueue.invokeAndWait(() -> {
            ((JTextField) field(add, "jTextFieldID")).setText("JB");
            ((JTextField) field(add, "jTextFieldName")).setText("Jo Bloggs");
            ((JTextField) field(add, "jTextFieldSysName")).setText("jbloggs");
        });
        later(() -> ((AbstractButton) field(add, "jButtonOK")).doClick());
        // Both the abbreviation and the full name must match the single new row.
        until(() -> count("SELECT COUNT(*) FROM USERDEF WHERE abr = 'JB' AND name = 'Jo Bloggs'") == 1);
        EventQueue.invokeAndWait(personnel::dispose);
    }


    @Test
    void projectDeletedThroughSelectDialog() throws Exception {
        Project project = db.addProject("Old project", "");
        db.commit();
        later(() -> ((AbstractButton) field(wells, "jButtonProjects")).doClick());
        JDialog select = dialog("Project : Select");
        // The project is selected in the select dialog's list before Delete.
        EventQueue.invokeAndWait(() -> ((javax.swing.JList<?>) field(select, "jListProjects")).setSelectedValue(project, false));
        // Answers the delete confirmation with Yes.
        answers.add(JOptionPane.YES_OPTION);
        later(() -> findButton(select, "Delete").doClick());
        until(() -> count("SELECT COUNT(*) FROM PROJECT WHERE proj_id = " + project.getID()) == 0);
        closeDialogs();
    }

    @Test
    void shownWellsSavedAsNewWellList() throws Exception {
        // A separate project to which the saved list will belong.
        Project project = db.addProject("Saved", "");
        db.commit();
        Well well = createWell("Lima-1");
        showWell(well);
        // Answers the prompt raised by Save as well list before the select dialog appears.
        answers.add(JOptionPane.YES_OPTION);
        wellsMenu("Save as well list...");
        JDialog select = dialog("Well List : Select");
        EventQueue.invokeAndWait(() -> {
            // The project is chosen in the select dialog's own combo, matched by ID.
            JComboBox<?> c = (JComboBox<?>) field(select, "jComboBoxProject");
            for (int i = 0; i < c.getItemCount(); i++) {
                if (c.getItemAt(i) instanceof Project p && p.getID() == project.getID()) {
                    c.setSelectedIndex(i);
                }
            }
        });
        later(() -> findButton(select, "Add...").doClick());
        JDialog add = dialog("Well List : Add");
        EventQueue.invokeAndWait(() -> ((JTextField) field(add, "jTextFieldName")).setText("Saved wells"));
        later(() -> findButton(add, "OK").doClick());
        // The new list must hold the shown well, joined through its membership row.
        until(() -> count("SELECT COUNT(*) FROM WELLIST_MBR m JOIN WELLIST l ON l.wellist_id = m.wellist_id"
                + " WHERE l.name = 'Saved wells' AND m.well_id = " + well.getWellID()) == 1);
    }


    // ---- helpers

    /** Adds a well through the well header dialog as File > New well opens it behind the licence check. */
    Well createWell(String name) throws Exception {
        // One-element array so the dialog made on the event thread can be read from the test
        // thread.
        DialogWell[] d = new DialogWell[1];
        // Created and shown inside later because the test must then fill the dialog while it is
        // open.
        later(() -> {
            try {
                d[0] = new DialogWell(wells, true, db, null);
                d[0].setVisible(true);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        JDialog add = dialog("Well : Add");
        EventQueue.invokeAndWait(() -> {
            ((JTextField) field(add, "jTextFieldWellName")).setText(name);
            ((JTextField) field(add, "jTextFieldWellCode")).setText(name.toUpperCase());
            ((JTextField) field(add, "jTextFieldTD")).setText("2500");
        });
        later(() -> findButton(add, "OK").doClick());
        // Returns the well only after the dialog has closed and reports OK; null when that does
        // not happen.
        return waitFor(() -> !add.isShowing() && d[0] != null && d[0].isOK() ? d[0].getWell() : null);
    }

    /** Lists the well in the Wells window (outside any project) and selects it. */
    void showWell(Well well) throws Exception {
        EventQueue.invokeAndWait(() -> {
            ((JComboBox<?>) field(wells, "jComboBoxProject")).setSelectedIndex(0);
            // The project combo is set to index 0 first, then the well is added to the shown list
            // and selected, with scrolling, so well actions are enabled.
            wells.addWellSelection(List.of(well));
            ((javax.swing.JList<?>) field(wells, "jListWells")).setSelectedValue(well, true);
        });
    }

    /**
     * Finds a Wells menu item by its exact text, checks that it exists and is enabled, and clicks
     * it through later.
     */
    void wellsMenu(String text) throws Exception {
        javax.swing.JMenu menu = (javax.swing.JMenu) field(wells, "jMenuWells");
        // find searches the menu's items for the first JMenuItem with matching text.
        AbstractButton item = (AbstractButton) find(menu, x -> x instanceof JMenuItem m && text.equals(m.getText()));
        assertNotNull(item, text);
        // A disabled item would mean the well or list selection the job needs is missing.
        assertTrue(item.isEnabled(), text + " enabled");
        later(() -> item.doClick());
    }

    @Test
    void mapBackgroundResetForTheChosenProject() throws Exception {
        // A map-type block template whose ID becomes the project's background preference.
        BlockTemplate map = new BlockTemplate(0, "Reset background", "", 0, BlockType.MAP, null, List.of());
        main.getChartManager().addBlockTemplate(map);
        db.commit();
        WellList list = projectWithWell(createWell("Map-1"));
        UserPrefsHelper prefs = new UserPrefsHelper(db);
        // The preference is stored for the list's project, which projectWithWell has chosen in the
        // window.
        prefs.setWellSelectionMapBackgroundTemplateId(map.getID(), list.getProjID());
        // View > Reset map background
        AbstractButton item = null;
        // Every menu of the bar is searched until the item is found.
        for (int i = 0; item == null && i < wells.getJMenuBar().getMenuCount(); i++) {
            item = (AbstractButton) find(wells.getJMenuBar().getMenu(i), x -> x instanceof JMenuItem m && "Reset map background".equals(m.getText()));
        }
        assertNotNull(item, "Reset map background");
        // Run synchronously so the preference is checked right after the click.
        EventQueue.invokeAndWait(item::doClick);
        // A null template ID means the chosen project no longer has a stored background.
        assertNull(prefs.getWellSelectionMapBackgroundTemplateId(list.getProjID()), "the project's background cleared");
    }

    @Test
    void lockedWellIsNotDeleted() throws Exception {
        Well well = createWell("November-1");
        // The well's access is set to public read-only, which the delete job reports as locked.
        db.storeAcm(well.getAclType(), well.getWellID(), model3.SBRestrictable.ACM_PUBLIC_RO);
        db.commit();
        showWell(well);
        // Cleared so only messages from this delete are searched.
        messages.clear();
        wellsMenu("Delete");
        // Waits for the warning whose text contains locked.
        until(() -> messages.stream().anyMatch(m -> m.contains("locked")));
        // a confirmation would follow the warning at once, and be answered Yes
        Thread.sleep(1000);
        settle();
        assertEquals(1, count("SELECT COUNT(*) FROM WELLS WHERE WELL_ID = " + well.getWellID()));
    }

    @Test
    void deviationSurveyReadFromAFileWithAStationNameColumn() throws Exception {
        Well well = createWell("Oscar-1");
        showWell(well);
        Path survey = dir.resolve("survey.txt");
        // Each line holds a station name, then depth, then TVD: A 0 0 and B 1000 990.
        Files.writeString(survey, "A 0 0\nB 1000 990\n");
        wellsMenu("Deviation survey (TVD)...");
        JDialog tvd = dialog("Deviation Survey : Edit");
        // Queued for a prompt raised while reading.
        answers.add("0");
        // The file the base class supplies when a file chooser opens; cleared once the reader
        // dialog is up so later choosers are not answered with it.
        chooseFile = survey.toFile();
        later(() -> ((AbstractButton) field(tvd, "jButtonRead")).doClick());
        JDialog reader = dialog("Read Survey : survey.txt");
        chooseFile = null;
        EventQueue.invokeAndWait(() -> {
            ((javax.swing.JSpinner) field(reader, "jSpinnerHeader")).setValue(0);
            JComboBox<?>[] columns = field(reader, "combos");
            // The first combo takes file column 2 and the second column 3, so line B gives depth
            // 1000 and TVD 990 as checked at the end; the third combo is set to 0.
            columns[0].setSelectedItem(2);
            columns[1].setSelectedItem(3);
            columns[2].setSelectedItem(0);
        });
        later(() -> findButton(reader, "OK").doClick());
        until(() -> ((JTable) field(tvd, "jTableTVD")).getRowCount() == 2);
        later(() -> ((AbstractButton) field(tvd, "jButtonOK")).doClick());
        until(() -> count("SELECT COUNT(*) FROM WELLTVD WHERE WELL_ID = " + well.getWellID()) == 2);
        // TVD is read back as text, so 990 appears as 990.0.
        assertEquals("990.0", queryString("SELECT TVDEPTH FROM WELLTVD WHERE WELL_ID = ? AND DDEPTH = 1000", well.getWellID()));
    }

    /** Analyses deleted through Personnel > Show data... stay gone when another discipline is shown and then theirs again. */
    @Test
    void analysesDeletedInShowDataStayGone() throws Exception {
        // Builds well Data-1 with samples at 100 and 200 and two analyses by user TA (disciplines
        // M and P); SMPDTL gets three rows: two for M (both samples) and one for P (depth 200
        // only).
        String[] rows = {
            "INSERT INTO WELLS (well_name, well_code) VALUES (?, 'DATA-1')",
            "INSERT INTO SAMPLES (well_id, top_depth, base_depth, samp_type) SELECT well_id, d, d, 'DC' FROM WELLS, (VALUES 100, 200) v(d) WHERE well_name = ?",
            "INSERT INTO ANALY_HDR (well_id, usrid, disc_id) SELECT w.well_id, u.user_id, d FROM WELLS w, USERDEF u, (VALUES 'M', 'P') v(d) WHERE w.well_name = ? AND u.abr = 'TA'",
            "INSERT INTO SMPDTL (well_id, samp_id, analy_id) SELECT s.well_id, s.samp_id, h.analy_id FROM SAMPLES s JOIN ANALY_HDR h ON h.well_id = s.well_id"
                + " JOIN WELLS w ON w.well_id = s.well_id WHERE w.well_name = ? AND (h.disc_id = 'M' OR s.top_depth = 200)"};
        for (String sql : rows) {
            // Each statement has a single parameter, the well name Data-1.
            try (java.sql.PreparedStatement ps = db.getDatabase().prepareStatement(sql)) {
                ps.setString(1, "Data-1");
                ps.executeUpdate();
            }
        }
        db.commit();
        later(() -> ((AbstractButton) field(main, "jMenuItemPersonnel")).doClick());
        JDialog personnel = dialog("Personnel");
        EventQueue.invokeAndWait(() -> {
            // The user with abbreviation TA in column 1 is selected before Show data.
            JTable users = (JTable) field(personnel, "jTableUsers");
            for (int r = 0; r < users.getRowCount(); r++) {
                if ("TA".equals(users.getValueAt(r, 1))) {
                    users.setRowSelectionInterval(r, r);
                }
            }
        });
        // Opens the analyst's data dialog, titled with the user's name.
        later(() -> click(personnel, "jButtonShowData"));
        JDialog data = dialog("Analyst Data : Test Analyst");
        // Kept for reading outside the event thread after the Show and Delete clicks.
        JTable analyses = field(data, "jTableAnalyses");
        EventQueue.invokeAndWait(() -> {
            javax.swing.JList<?> list = (javax.swing.JList<?>) field(data, "jListWell");
            for (int i = 0; i < list.getModel().getSize(); i++) {
                if ("Data-1".equals(((Well) list.getModel().getElementAt(i)).getWellName())) {
                    list.setSelectedIndex(i);
                }
            }
            // Show loads the selected well's analyses, and the first is selected for deletion.
            click(data, "jButtonShow");
            analyses.setRowSelectionInterval(0, 0);
        });
        // Two analyses are listed for Data-1.
        assertEquals(2, analyses.getRowCount());
        // Answers the delete confirmation Yes.
        answers.add(JOptionPane.YES_OPTION);
        later(() -> click(data, "jButtonDelete"));
        // Three detail rows go down to two, so the deleted analysis was the one with a single
        // detail row.
        until(() -> count("SELECT COUNT(*) FROM SMPDTL d JOIN WELLS w ON w.well_id = d.well_id WHERE w.well_name = 'Data-1'") == 2);
        // Switching to the other discipline and back makes the dialog list the analyses again.
        EventQueue.invokeAndWait(() -> {
            click(data, "jRadioButtonPaly");
            click(data, "jRadioButtonMicro");
        });
        // Only one analysis remains listed after switching back.
        assertEquals(1, analyses.getRowCount());
        closeDialogs();
    }
}
