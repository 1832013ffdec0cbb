package rensaza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.stratadata.model3.well.SectionType;
import com.stratadata.model3.well.WellHeader;
import com.stratadata.model3.well.sample.SampleType;
import com.stratadata.util.depth.DepthUnits;

import java.awt.EventQueue;
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTree;

import jsbchart.block.BlockType;
import jsbchart.core.BlockTemplate;
import jsbchart.core.ChartFactory;
import jsbchart.core.ChartManager;
import jsbchart.core.ChartTemplate;
import jsbchart.core.PanelOcc;
import jsbchart.core.PanelTemplate;
import jsbchart.panel.PanelType;
import model3.IGDIntervalZone;
import model3.InterpHdr;
import model3.SBdb;
import model3.Well;
import model3.WsWell;

import org.junit.jupiter.api.Test;

/**
 * The Organiser opens a workspace file that the taxa database window wrote (Taxa > Export list),
 * shows its taxa, and imports them into the database through the taxa matching dialog.
 */
class FrameOrganiserJobsTest extends ProgramJobsTestBase {

    @Test
    void openExportedTaxonListAndImportIt() throws Exception {
        int id = addTaxon("Orbulina", "universa");
        File file = dir.resolve("dictionary.sbg").toFile();
        chooseFile = file;
        // Set before the menu item is clicked, so its file chooser returns this path.
        run(((AbstractButton) field(taxaFrame, "jMenuItemExportTaxa"))::doClick);
        // the written file is validated before the export ends, with no dialog showing
        for (int i = 0; i < 200 && !file.exists(); i++) {
            Thread.sleep(100);
        }
        // An empty run lets the work queued by the export finish before the file length is read.
        run(() -> { });
        assertTrue(file.length() > 0, "workspace file written");

        // the taxon goes from the database, so that the import has to add it again
        try (Connection con = DriverManager.getConnection("jdbc:h2:" + dir.resolve("db").toAbsolutePath());
                Statement st = con.createStatement()) {
            st.executeUpdate("DELETE FROM SPECIES WHERE spec_id=" + id);
        }
        // The cache is cleared so that the database object no longer knows the deleted taxon.
        db.clearTaxonCache();

        FrameOrganiser organiser = openOrganiser();
        run(((AbstractButton) field(organiser, "jButtonOpen"))::doClick);
        // The title gains a ":" and the file name once the file is open.
        for (int i = 0; i < 200 && !organiser.getTitle().contains(":"); i++) {
            Thread.sleep(100);
        }
        run(() -> { });
        assertTrue(errors.isEmpty(), errors.toString());
        assertEquals("Organiser : dictionary.sbg", organiser.getTitle());
        JTree tree = find((java.awt.Container) field(organiser, "dictPanel"), JTree.class);
        List<String> rows = new ArrayList<>();
        EventQueue.invokeAndWait(() -> {
            // getRowCount is read on every pass, so rows revealed by expandRow are visited too.
            for (int i = 0; i < tree.getRowCount(); i++) {
                tree.expandRow(i);
                rows.add(String.valueOf(tree.getPathForRow(i)));
            }
        });
        assertTrue(rows.contains("[Workspace, Taxa, Orbulina universa]"), rows.toString());

        // Checked before the import, so the later lookup proves the taxon was added again.
        assertNull(queryString("SELECT spec_id FROM SPECIES WHERE species=?", "universa"));
        handlers.put("DialogMatchTaxa", w -> {
            click(w, "jButtonAddAll");
            click(w, "jButtonOK");
        });
        FrameOrganiser shown = organiser;
        run(() -> shown.matchTaxa(null));
        assertNotNull(queryString("SELECT spec_id FROM SPECIES WHERE species=?", "universa"), "taxon imported");
        assertTrue(errors.isEmpty(), errors.toString());
    }

    @Test
    void matchMenuLinksWellsAndVersion() throws Exception {
        Well well = db.addWell(header("Match A-1"));
        well.addSample(1000.0, null, SampleType.CU, "S1");
        db.commit();
        File file = dir.resolve("match.sbg").toFile();
        run(() -> {
            try {
                SBdb ws = new SBdb(db);
                // A mutable copy, since Set.of gives an unmodifiable set.
                ws.addWellToWorkspace(well).fillData(new HashSet<>(Set.of(1)), 0);
                // B-2 exists only in the workspace, never in the database, so matching cannot link
                // it.
                ws.addWellToWorkspace(0, null, header("Match B-2"));
                SbugsIO.saveSBGfile(db, null, ws, file, main, Set.of(1), false);
            } catch (Exception e) {
                errors.add(e.toString());
            }
        });
        FrameOrganiser organiser = openOrganiser();
        chooseFile = file;
        run(((AbstractButton) field(organiser, "jButtonOpen"))::doClick);
        SBdb ws = (SBdb) field(organiser, "ws");
        // Both wells are loaded before matching; the count drops to 1 once B-2 is excluded.
        assertEquals(2, ws.getnLoadedWells());

        // A-1 matched by name and code; B-2 left unmatched and excluded on OK
        handlers.put("DialogMatchWells", w -> {
            click(w, "jButtonMatchAll");
            click(w, "jButtonOK");
        });
        menu(organiser, "jMenuMatch", "Wells...");
        assertEquals(1, ws.getnLoadedWells(), "unmatched well excluded");
        WsWell wsWell = (WsWell) ws.getWellIterator().next();
        assertEquals(well, wsWell.getLink());
        assertEquals(1, ((JPanelOrganiser) field(organiser, "wellsPanel")).getJtableOrg().getRowCount());

        // a version of the workspace with an interval, added to the database
        InterpHdr version = ws.addInterp("Match version", null);
        // The zone runs from the first sample to that same sample.
        wsWell.getAddInterp(version).addZone(new IGDIntervalZone.Builder(ws, 3, wsWell.getSamples().get(0),
                wsWell.getSamples().get(0), 1, 0).uppInf("Neogene"), wsWell);
        handlers.put("DialogMatchInterp", w -> {
            click(w, "jButtonAddAll");
            click(w, "jButtonOK");
        });
        menu(organiser, "jMenuMatch", "Versions...");
        assertTrue(errors.isEmpty(), errors.toString());
        assertNotNull(version.getLink(), "version matched");
        assertEquals(String.valueOf(version.getLink().getInterpID()), queryString("SELECT interp_id FROM INTERP WHERE descrip=?", "Match version"));
    }

    /**
     * The Panel keep counts are 2 (the original and the stored copy). The Panel drop count is 1
     * (the original only), because it was excluded before Save All.
     */
    @Test
    void chartPanelExcludedOthersStored() throws Exception {
        ChartManager cm = main.getChartManager();
        PanelTemplate keep = cm.addPanelTemplate(PanelType.SCALE, "Panel keep", "", 0, null, null, true);
        PanelTemplate drop = cm.addPanelTemplate(PanelType.SAMPLES, "Panel drop", "", 0, null, null, true);
        BlockTemplate block = new BlockTemplate(0, "Block kept", "", 0, BlockType.WELL, null,
                List.of(new PanelOcc(keep.getID()), new PanelOcc(drop.getID())));
        cm.addBlockTemplate(block);
        ChartTemplate chart = new ChartTemplate(0, "Chart kept", "", 0, 0, null, null, null,
                List.of(new ChartTemplate.BlockOcc(block.getID(), 0, 0, 0, null, null)));
        cm.addChartTemplate(chart);
        db.commit();
        // the chart written as a workspace file, as the Charts window's export does
        File file = dir.resolve("chart.sbg").toFile();
        run(() -> {
            try {
                ChartManager wsCM = new ChartManager(new SBdb(db));
                Set<Integer> types = new HashSet<>();
                // The panel types gathered while copying are the types passed to the save.
                ChartManager.copyToWs(cm, wsCM, ChartFactory.createChart(chart, db, cm), types);
                SbugsIO.saveSBGfile(db, wsCM, null, file, main, types, false);
            } catch (Exception e) {
                errors.add(e.toString());
            }
        });
        FrameOrganiser organiser = openOrganiser();
        chooseFile = file;
        run(((AbstractButton) field(organiser, "jButtonOpen"))::doClick);

        Object chartsPanel = field(organiser, "chartsPanel");
        JTree tree = find((java.awt.Container) chartsPanel, JTree.class);
        EventQueue.invokeAndWait(() -> {
            for (int i = 0; i < tree.getRowCount(); i++) {
                // A TreePath prints as "[a, b, c]", so the suffix picks the row whose last node is
                // Panel drop.
                if (String.valueOf(tree.getPathForRow(i)).endsWith(", Panel drop]")) {
                    tree.setSelectionRow(i);
                }
            }
        });
        run(((AbstractButton) field(chartsPanel, "jMenuItemChartsExclude"))::doClick);
        run(((AbstractButton) field(chartsPanel, "jMenuItemChartsSaveAll"))::doClick);
        run(() -> { });
        assertTrue(errors.isEmpty(), errors.toString());
        assertEquals("2", queryString("SELECT COUNT(*) FROM CHTPANL WHERE name=?", "Panel keep"));
        assertEquals("1", queryString("SELECT COUNT(*) FROM CHTPANL WHERE name=?", "Panel drop"));
        // MAX picks the block stored last, whose ID is above the original's.
        String blockID = queryString("SELECT MAX(block_id) FROM CHTBLOCK WHERE name=?", "Block kept");
        // With one member, LISTAGG yields that single ID; had Panel drop been stored too, two IDs
        // would be joined and differ.
        assertEquals(queryString("SELECT MAX(panel_id) FROM CHTPANL WHERE name=?", "Panel keep"),
                queryString("SELECT LISTAGG(panel_id) FROM CHTBLOCKMBR WHERE block_id=?", blockID), "the stored block holds the stored panel");
        // chart_id above the original's selects the chart stored from the workspace.
        assertEquals(blockID, queryString("SELECT m.block_id FROM CHTMBR m JOIN CHART c ON c.chart_id=m.chart_id WHERE c.name=? AND c.chart_id>?",
                "Chart kept", chart.getID()));
    }

    /**
     * The header has a name, a code made from the name, a country and metres, and sets no TD.
     */
    private static WellHeader header(String name) {
        WellHeader h = new WellHeader();
        h.setWellName(name);
        h.setWellCode(Well.makeCode(name));
        h.setSectionType(SectionType.WELL);
        h.setCountry("NORWAY");
        h.setUnits(DepthUnits.M);
        return h;
    }

    /**
     * JMenu.getItem returns null for separators, hence the null check. The test fails if no item
     * has the text.
     */
    private void menu(FrameOrganiser organiser, String menuName, String text) throws Exception {
        JMenu menu = (JMenu) field(organiser, menuName);
        for (int i = 0; i < menu.getItemCount(); i++) {
            JMenuItem item = menu.getItem(i);
            if (item != null && text.equals(item.getText())) {
                run(item::doClick);
                // the refresh after a match dialog
                run(() -> { });
                return;
            }
        }
        fail("no menu item " + text);
    }

    /** Match > Wells... Add all adds a well that has a country but no TD, at the depth of its deepest sample. */
    @Test
    void addAllAddsWellWithoutTD() throws Exception {
        File file = dir.resolve("addall.sbg").toFile();
        run(() -> {
            try {
                SBdb ws = new SBdb(db);
                ws.addWellToWorkspace(0, null, header("Add C-3")).addSample(1500.0, null, SampleType.CU, "S1");
                SbugsIO.saveSBGfile(db, null, ws, file, main, Set.of(1), false);
            } catch (Exception e) {
                errors.add(e.toString());
            }
        });
        FrameOrganiser organiser = openOrganiser();
        chooseFile = file;
        run(((AbstractButton) field(organiser, "jButtonOpen"))::doClick);
        handlers.put("DialogMatchWells", w -> {
            click(w, "jButtonAddAll");
            click(w, "jButtonOK");
        });
        menu(organiser, "jMenuMatch", "Wells...");
        assertTrue(errors.isEmpty(), errors.toString());
        // The stored TD is 1500.0, the depth of the well's only (and so deepest) sample.
        assertEquals("1500.0", queryString("SELECT td FROM WELLS WHERE well_name=?", "Add C-3"));
    }
}
