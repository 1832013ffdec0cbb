package rensaza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.stratadata.model3.db.ConnectionDetailsHelper;
import com.stratadata.model3.db.DBDriverType;
import com.stratadata.model3.event.EventType;
import com.stratadata.model3.well.SectionType;
import com.stratadata.model3.well.WellHeader;
import com.stratadata.model3.well.sample.SampleType;
import com.stratadata.model3.well.curve.Curve;
import com.stratadata.sbconnect.ConnectionParameters;
import com.stratadata.util.depth.DepthUnits;

import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.table.TableModel;

import jsbchart.block.BlockType;
import jsbchart.core.BlockTemplate;
import jsbchart.core.ChartManager;
import jsbchart.core.ChartTemplate;
import jsbchart.core.PanelOcc;
import jsbchart.panel.PanelType;

import org.junit.jupiter.api.Test;

import model3.Biocom;
import model3.CoredInterval;
import model3.DataType;
import model3.IGDIntervalZone;
import model3.IGDScheme;
import model3.IGDUnit;
import model3.IGDUnitBase;
import model3.InterpHdr;
import model3.SBEvent;
import model3.SBdb;
import model3.Sample;
import model3.Well;
import model3.WellEvent;
import model3.WellInterp;
import rensaza.userconnect.SbugsSession;
import util.status.DTMonitor;

/**
 * A chart of two wells of a database holding samples, analyses, occurrences, a version with a zone,
 * a well event, a comment and an interval comment, a core, a marker and a log is exported from a
 * well's Charts tab, and the file is opened in the Organiser on a second database: its wells are
 * matched (one excluded), its version and its scheme with its unit added, and the zone (with its
 * unit), event, comments, core, marker and log stored in the second database; saved again, the
 * event, interval comment and marker show matched and are stored once; the JSON export of the
 * version writes it.
 */
class OrganiserWorkspaceFileJobsTest extends ProgramJobsTestBase {

    @Test
    void openedFileBringsItsVersion() throws Exception {
        // The version and the scheme are made once and shared by both wells, so the exported file
        // carries one version and one scheme with one unit.
        InterpHdr version = db.addInterp("Version A", null);
        IGDScheme scheme = db.addIGDScheme(3, "Timescale", "");
        IGDUnit.Builder unit = new IGDUnit.Builder(db);
        unit.name("Neogene").hier(2);
        IGDUnitBase neogene = scheme.addUnit(unit.age(2.6, 23.0));
        SBEvent event = db.addSBEvent(new SBEvent.Builder().name("LO Orbulina universa"));
        List<Well> wells = new ArrayList<>();
        for (String name : List.of("File A-1", "File A-2")) {
            WellHeader h = new WellHeader();
            h.setWellName(name);
            h.setWellCode(Well.makeCode(name));
            h.setSectionType(SectionType.WELL);
            h.setUnits(DepthUnits.M);
            Well well = db.addWell(h);
            wells.add(well);
            Sample top = well.addSample(1000.0, 1010.0, SampleType.CO, "S1");
            // The second sample has no top depth, only a base of 1200, so the zone below runs from
            // 1000 down to 1200.
            Sample base = well.addSample(null, 1200.0, SampleType.CU, "S2");
            WellInterp interp = well.getAddInterp(version);
            // The zone goes from the top sample to the base sample, with Neogene as its upper unit
            // and no lower one; the query on IGD.upp_zone near the end reads this unit back.
            interp.addZone(new IGDIntervalZone.Builder(db, 3, top, base, 2, scheme.getID()).zones(neogene, null), well);
            interp.addEvent(new WellEvent.Builder().event(event).type(EventType.TOP).sample(top), well.getWellID());
            interp.addBiocom(new Biocom.Builder(db, com.stratadata.model3.Discipline.getDisc('M'), db.getUserID(), base, "barren"),
                    well.getWellID());
            well.getCores().add(new CoredInterval(1000, 1010, "C1", true, null));
            well.addMarker(1100, "M1", Color.RED);
            // The interval comment is written straight into INTCMMNTS over the same 1000 to 1200
            // span, so load comes after the insert and the interpretation is read again once the
            // row exists.
            try (PreparedStatement ps = db.getDatabase().prepareStatement(
                    "INSERT INTO INTCMMNTS (well_id, interp_id, igd_type, top_depth, base_depth, comments) VALUES (?,?,2,1000,1200,'sandy')")) {
                ps.setInt(1, well.getWellID());
                ps.setInt(2, version.getInterpID());
                ps.executeUpdate();
            }
            interp.load();
            // One curve with one value, 50 at 1000, so the log cell can only count one.
            well.addCurve(new Curve(0, "GR", "GR", "", "", true, List.of(new Curve.CurveValue(1000, 50)), null));
        }
        // a chart of a block of panels of these data, for the well of the tab and for the other well
        ChartManager cm = main.getChartManager();
        List<PanelOcc> panels = new ArrayList<>();
        // The panel types cover each data type that is later counted or stored: zone, event,
        // comment, core, log, marker and interval comment.
        for (PanelType t : List.of(PanelType.SAMPLES, PanelType.CHRONOZONE, PanelType.EVENT, PanelType.BIOCOMS, PanelType.CORES, PanelType.WLOG,
                PanelType.MARKERS, PanelType.INTCOM)) {
            panels.add(new PanelOcc(cm.addPanelTemplate(t, t.getNoun(), "", 0, null, null, true).getID()));
        }
        BlockTemplate block = new BlockTemplate(0, "Well data", "", 0, BlockType.WELL, null, panels);
        cm.addBlockTemplate(block);
        ChartTemplate chart = new ChartTemplate(0, "Two wells", "", 0, 0, null, null, null, List.of(
                new ChartTemplate.BlockOcc(block.getID(), 0, 0, 0, null, null), new ChartTemplate.BlockOcc(block.getID(), wells.get(1).getWellID(), 0, 0, null, null)));
        cm.addChartTemplate(chart);
        // Committed here because the restart further down closes this connection before the second
        // database is opened.
        db.commit();

        // written from the first well's Charts tab (Charts > Export > As StrataBugs file...)
        JPanelWell panel = openInSamples(wells.get(0));
        File file = dir.resolve("database.sbg").toFile();
        // Set before the export so the watcher answers its file chooser with this path; it is
        // still set when the Organiser's Open asks for a file.
        chooseFile = file;
        assertTrue(edt(() -> panel.addChartTemplateTab(chart, null, null, null, 0)));
        JTabbedPane chartTabs = field(field(panel, "jPanelCharts"), "jTabbedPaneChart");
        // The chart just added is the last tab, and it is selected before the export runs.
        EventQueue.invokeAndWait(() -> chartTabs.setSelectedIndex(chartTabs.getTabCount() - 1));
        run(panel::exportChartSBG);
        assertTrue(file.exists() && errors.isEmpty(), errors.toString());

        // opened in the Organiser on a second database, which holds a well of the first well's name
        Path second = makeDatabase("second");
        // The connection goes into the same connections file as the first one; the property set
        // next makes the restart connect to it.
        ConnectionParameters.addConnection(new ConnectionParameters("second", SBdb.MODEL_VERSION,
                ConnectionDetailsHelper.getConnectionDetails(DBDriverType.H2, "localhost", false, second.toString(), null, null, null, false)));
        System.setProperty(SbugsSession.CONNECTION_PROPERTY, "second");
        restart();
        // This db is the second database's, as start assigns it again. The well has the name of
        // File A-1, so that well can be matched, while File A-2 has none and is excluded.
        int well = addWell("File A-1").getWellID();
        FrameOrganiser organiser = openOrganiser();
        run(((AbstractButton) field(organiser, "jButtonOpen"))::doClick);
        // Waits up to 10 s (100 × 100 ms) for the title to show a colon as the sign that the file
        // is open; a timeout does not fail here, the assertions below do.
        for (int i = 0; i < 100 && !organiser.getTitle().contains(":"); i++) {
            Thread.sleep(100);
        }
        assertTrue(errors.isEmpty(), errors.toString());
        assertEquals("Two wells", organiser.getWsChartManager().getCharts(null).get(0).getName());
        JTabbedPane tabs = (JTabbedPane) field(organiser, "jTabbedPaneWells");
        assertTrue(tabs.indexOfTab("Version A") >= 0, "version tab shown");
        SBdb ws = (SBdb) field(organiser, "ws");
        // Both wells of the file are loaded before any matching.
        assertEquals(2, ws.getnLoadedWells());
        // the file's version data and logs counted in their tabs' cells
        JPanelOrganiser fileVersion = (JPanelOrganiser) tabs.getComponentAt(tabs.indexOfTab("Version A"));
        // The part before the slash is the workspace count; the database side has nothing linked
        // yet.
        assertEquals("1/", cell(fileVersion, DataType.WELLEVENTS));
        assertEquals("1/", cell(fileVersion, DataType.CHRONOSTRAT));
        assertEquals("1/", cell(fileVersion, DataType.MICRO_BIOCOMS));
        // Tab 0 is the wells tab, where logs are counted, rather than the version tab.
        assertEquals("1/", cell((JPanelOrganiser) tabs.getComponentAt(0), DataType.CURVES));

        // File A-1 matched, File A-2 excluded; the analyst matched; the version, the event, and the
        // scheme with its unit added to the database
        match(organiser, "Wells...", "DialogMatchWells", w -> click(w, "jButtonMatchAll"));
        assertEquals(1, ws.getnLoadedWells(), "unmatched well excluded");
        match(organiser, "Versions...", "DialogMatchInterp", w -> click(w, "jButtonAddAll"));
        match(organiser, "Events...", "DialogMatchEvents", w -> click(w, "jButtonAddAll"));
        match(organiser, "Analysts...", "DialogMatchAnalysts", w -> click(w, "jButtonMatchAll"));
        // These two handlers are registered ahead of the Stratigraphic intervals item, so the
        // scheme dialogs are answered whenever they show while it runs.
        handlers.put("DialogMatchIGDScheme", w -> {
            ((JComboBox<?>) field(w, "jComboBoxDb")).setSelectedIndex(0);
            click(w, "jButtonAddScheme");
            click(w, "jButtonOK");
        });
        handlers.put("DialogIGDScheme", w -> click(w, "jButtonOK"));
        match(organiser, "Stratigraphic intervals...", "DialogMatchIGD", w -> {
            // the scheme's row clicked
            ((JTable) field(w, "jTableMatchIGD")).setRowSelectionInterval(0, 0);
            // Setting the selection by code fires no click, so setTable is called after it, as the
            // row's click would.
            call(w, "setTable");
            click(w, "jButtonMatchScheme");
        });
        assertTrue(errors.isEmpty(), errors.toString());

        // the zone, event and comments stored from the version tab's cells, the core, marker and log from the wells tab's
        JPanelOrganiser versionPanel = (JPanelOrganiser) tabs.getComponentAt(tabs.indexOfTab("Version A > Version A"));
        JPanelOrganiser wellsPanel = (JPanelOrganiser) tabs.getComponentAt(0);
        store(versionPanel, DataType.CHRONOSTRAT, "DialogMatchIGDIntervals", w -> click(w, "jButtonSave"));
        store(versionPanel, DataType.WELLEVENTS, "DialogMatchWellEvents", w -> click(w, "jButtonSave"));
        store(versionPanel, DataType.MICRO_BIOCOMS, "DialogMatchBiocoms", w -> click(w, "jButtonSave"));
        // Interval comments are stored with Copy All, not Save.
        store(versionPanel, DataType.INTCOM, "DialogMatchIntcom", w -> click(w, "jButtonCopyAll"));
        store(wellsPanel, DataType.CORES, "DialogMatchCores", w -> click(w, "jButtonSave"));
        store(wellsPanel, DataType.MARKERS, "DialogMatchMarkers", w -> click(w, "jButtonSave"));
        // The log is copied from the first entry of the workspace list.
        store(wellsPanel, DataType.CURVES, "DialogMatchCurves", w -> {
            ((JList<?>) field(w, "jListWs")).setSelectedIndex(0);
            click(w, "jButtonCopy");
        });
        assertTrue(errors.isEmpty(), errors.toString());
        // the cells count the workspace's and the linked well's (its linked version's) records
        assertEquals("1/1", cell(versionPanel, DataType.WELLEVENTS));
        assertEquals("1/1", cell(wellsPanel, DataType.CURVES));
        // Each query reads the second database through its own connection, keyed by the well added
        // after the restart.
        assertEquals("Neogene", queryIn("second", "SELECT d.unit_name FROM IGD i JOIN IGD_DICT d ON d.unit_id=i.upp_zone WHERE i.well_id=?", well));
        assertEquals("LO Orbulina universa", queryIn("second", "SELECT d.ev_name FROM EVENTS e JOIN EVENTDIC d ON d.ev_id=e.ev_id WHERE e.well_id=?", well));
        assertEquals("barren", queryIn("second", "SELECT comments FROM BCMMNTS WHERE well_id=?", well));
        assertEquals("C1", queryIn("second", "SELECT corenum FROM CORES WHERE well_id=?", well));
        assertEquals("GR", queryIn("second", "SELECT abr FROM LOG_CURVE WHERE well_id=?", well));
        // the event, the interval comment and the marker saved again: each shows as one matched row, stored once
        savedAgain(versionPanel, DataType.WELLEVENTS, "DialogMatchWellEvents", "jButtonSave", "EVENTS", well);
        savedAgain(versionPanel, DataType.INTCOM, "DialogMatchIntcom", "jButtonCopyAll", "INTCMMNTS", well);
        savedAgain(wellsPanel, DataType.MARKERS, "DialogMatchMarkers", "jButtonSave", "WELLSMARK", well);

        File json = dir.resolve("wells.json").toFile();
        chooseFile = json;
        // Every item with this label is clicked; if none has it, nothing runs and the file check
        // below fails.
        for (Component c : ((JMenu) field(organiser, "jMenuExport")).getMenuComponents()) {
            if (c instanceof JMenuItem item && item.getText().equals("JSON File...")) {
                run(item::doClick);
            }
        }
        assertTrue(errors.isEmpty(), errors.toString());
        String text = Files.readString(json.toPath());
        assertTrue(text.contains("File A-1") && text.contains("Neogene"), text);
    }

    /** Match > item, whose dialog takes the steps, then OK. */
    private void match(FrameOrganiser organiser, String text, String dialog, Consumer<Window> steps) throws Exception {
        // Stored under the dialog's class name, so it replaces any earlier handler for the same
        // dialog; OK is always clicked after the steps.
        handlers.put(dialog, w -> {
            steps.accept(w);
            click(w, "jButtonOK");
        });
        // An item whose label does not match is skipped silently.
        for (Component c : ((JMenu) field(organiser, "jMenuMatch")).getMenuComponents()) {
            if (c instanceof JMenuItem item && item.getText().equals(text)) {
                run(item::doClick);
            }
        }
    }

    /** Opens the match dialog of a data type's cell of the first well, which the handler stores. */
    private void store(JPanelOrganiser panel, DataType type, String dialog, Consumer<Window> handler) throws Exception {
        handlers.put(dialog, w -> {
            handler.accept(w);
            // Disposed after the steps so run's wait for modal dialogs can end.
            w.dispose();
        });
        JTable table = panel.getJtableOrg();
        // Row 0 is the first well. The column is found by its shown name, indexed by the type's
        // code, and the selection replaces any earlier one.
        EventQueue.invokeAndWait(() -> table.changeSelection(0, table.getColumnModel().getColumnIndex(SBdb.dTypeNames[type.getCode()]), false, false));
        run(panel::viewData);
    }

    /**
     * Saves a data type's cell of the first well again: one row, whose arrow shows it matched, one
     * stored row, and no question about its sample (the workspace sample is linked to the stored one).
     */
    private void savedAgain(JPanelOrganiser panel, DataType type, String dialog, String save, String table, int well) throws Exception {
        List<String> shown = new ArrayList<>();
        // Cleared so only the option panes of this save are checked for the sample question.
        messages.clear();
        store(panel, type, dialog, w -> {
            click(w, save);
            TableModel m = field(w, "model");
            // Each Boolean column adds the row count and row 0's value, so "1 true" expects
            // exactly one such column, one row, and that row matched.
            for (int c = 0; c < m.getColumnCount(); c++) {
                if (m.getColumnClass(c) == Boolean.class) {
                    shown.add(m.getRowCount() + " " + m.getValueAt(0, c));
                }
            }
        });
        assertEquals(List.of("1 true"), shown, dialog);
        assertTrue(messages.stream().noneMatch(m -> m.contains("does not exist")), messages.toString());
        // A count of one shows the second save added no row.
        assertEquals("1", queryIn("second", "SELECT COUNT(*) FROM " + table + " WHERE well_id=?", well), table);
    }

    /** The workspace and database texts of a data type's cell of the first well. */
    private String cell(JPanelOrganiser panel, DataType type) throws Exception {
        JTable table = panel.getJtableOrg();
        // The column found in the view is converted to the model's index, since the model is read
        // directly.
        DTMonitor m = edt(() -> (DTMonitor) table.getModel().getValueAt(0,
                table.convertColumnIndexToModel(table.getColumnModel().getColumnIndex(SBdb.dTypeNames[type.getCode()]))));
        // For example "1/1" is one in the workspace and one in the database.
        return m.getStatusString() + "/" + m.dbStatusString();
    }

    /** Match > Stratigraphic intervals, Exclude of a scheme whose question is closed: the scheme and its zone stay. */
    @Test
    void closedExcludeQuestionKeepsTheScheme() throws Exception {
        Well well = addWell("Exclude A-1");
        well.addSample(1000.0, 1010.0, SampleType.CO, "S1");
        db.commit();
        // A workspace on the same database; the scheme and zone below exist only in it.
        SBdb ws = new SBdb(db);
        model3.WsWell wsWell = ws.addWellToWorkspace(well);
        wsWell.fillData(new java.util.HashSet<>(java.util.Set.of(1)), 0);
        IGDScheme wsScheme = new IGDScheme(ws, 3, "Timescale", "", null, null, 0);
        wsScheme.storeDetails();
        ws.addIGDScheme(wsScheme);
        Sample sample = wsWell.getSamples().get(0);
        WellInterp interp = wsWell.getAddInterp(ws.addInterp("Exclude version", null));
        // The zone starts and ends at the same sample and names Neogene as its upper unit.
        interp.addZone(new IGDIntervalZone.Builder(ws, 3, sample, sample, 2, wsScheme.getID()).uppInf("Neogene"), wsWell);
        FrameOrganiser organiser = openOrganiser();
        // The queued CLOSED_OPTION answers the exclude question as if its pane had been closed.
        answers.add(javax.swing.JOptionPane.CLOSED_OPTION);
        run(() -> {
            // The dialog is built directly, not from the Match menu.
            DialogMatchIGD d = WritesStoredJobsTest.unchecked(() -> new DialogMatchIGD(organiser, false, ws, db));
            ((JTable) field(d, "jTableMatchIGD")).setRowSelectionInterval(0, 0);
            // Cast to Object so the argument array holds one null, matching the one-argument
            // handler, and is not itself null.
            call(d, "jButtonExcludeActionPerformed", (Object) null);
            d.dispose();
        });
        // After the closed question the workspace still returns the same scheme under its ID, and
        // the zone is still listed.
        assertEquals(wsScheme, ws.getIGDScheme(wsScheme.getID()));
        assertEquals(1, interp.getIGDList(3).size());
        assertTrue(errors.isEmpty(), errors.toString());
    }
}
