package rensaza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.stratadata.model3.well.SectionType;
import com.stratadata.model3.well.WellHeader;
import com.stratadata.model3.well.sample.SampleType;
import com.stratadata.util.depth.DepthUnits;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

import model3.DataType;
import model3.IGDIntervalZone;
import model3.IGDScheme;
import model3.InterpHdr;
import model3.SBdb;
import model3.Well;
import model3.WsWell;

/**
 * The Organiser shows a tab for each version of the workspace: a version with a chronostratigraphic
 * interval is added to an opened workspace, matched to a new database version (Match versions, Add
 * all), and the interval cell of the version's tab opens the interval match dialog, whose Save
 * writes the interval into the database; the stored interval then pairs with the workspace's, and a
 * second Save stores nothing more.
 */
class OrganiserVersionJobsTest extends ProgramJobsTestBase {

    @Test
    void versionTabSavesInterval() throws Exception {
        WellHeader h = new WellHeader();
        h.setWellName("Version A-1");
        h.setWellCode(Well.makeCode("Version A-1"));
        h.setSectionType(SectionType.WELL);
        h.setUnits(DepthUnits.M);
        Well well = db.addWell(h);
        well.addSample(1000.0, 1010.0, SampleType.CO, "S1");
        well.addSample(null, 1200.0, SampleType.CU, "S2");
        db.commit();
        File file = dir.resolve("wells.sbg").toFile();
        run(() -> {
            try {
                SBdb ws = new SBdb(db);
                WsWell wsWell = ws.addWellToWorkspace(well);
                wsWell.fillData(new HashSet<>(Set.of(1)), 0);
                // Only data type 1 is written; this workspace has no analyses.
                SbugsIO.saveSBGfile(db, null, ws, file, main, Set.of(1), false);
            } catch (Exception e) {
                errors.add(e.toString());
            }
        });
        FrameOrganiser organiser = openOrganiser();
        chooseFile = file;
        run(((AbstractButton) field(organiser, "jButtonOpen"))::doClick);
        for (int i = 0; i < 100 && !organiser.getTitle().contains(":"); i++) {
            Thread.sleep(100);
        }

        // the well linked to the database well; a version with an interval in a scheme linked to a database scheme
        SBdb ws = (SBdb) field(organiser, "ws");
        InterpHdr version = ws.addInterp("Version B", null);
        IGDScheme dbScheme = db.addIGDScheme(3, "Timescale", "");
        db.commit();
        // The same type and name as the database scheme, then linked to it by hand rather than
        // through a match.
        IGDScheme wsScheme = new IGDScheme(ws, 3, "Timescale", "", null, null, 0);
        wsScheme.storeDetails();
        ws.addIGDScheme(wsScheme);
        wsScheme.setLink(dbScheme);
        WsWell wsWell = (WsWell) ws.getWellIterator().next();
        // Linked directly, so no match of wells is needed.
        wsWell.setLink(well);
        // its top picked by a workspace analyst linked to another database user
        ws.fillUser(db, db.getUserID("SYS"));
        ws.getUser("SYS").setLink(db.getUser("TA"));
        wsWell.getAddInterp(version).addZone(new IGDIntervalZone.Builder(ws, 3, wsWell.getSamples().get(0),
                wsWell.getSamples().get(1), 2, wsScheme.getID()).uppInf("Neogene").topAnalyst(db.getUserID("SYS")), wsWell);
        organiser.dataTypes.add(DataType.CHRONOSTRAT.getCode());

        handlers.put("DialogMatchInterp", w -> {
            click(w, "jButtonAddAll");
            click(w, "jButtonOK");
        });
        // Add all creates a database version for the workspace version, giving it a link.
        run(organiser::matchInterps);
        assertNotNull(version.getLink(), "version matched");

        JTabbedPane tabs = (JTabbedPane) field(organiser, "jTabbedPaneWells");
        // The tab is found by its full title.
        JPanelOrganiser panel = (JPanelOrganiser) tabs.getComponentAt(tabs.indexOfTab("Version B > Version B"));
        JTable table = panel.getJtableOrg();
        // after each Save, the rows of the table and whether the first pairs the two zones (its arrow)
        List<String> rows = new ArrayList<>();
        handlers.put("DialogMatchIGDIntervals", w -> {
            click(w, "jButtonSave");
            TableModelMatchIGDInterval model = ((DialogMatchIGDIntervals) w).model;
            rows.add(model.getRowCount() + " " + model.getValueAt(0, TableModelMatchIGDInterval.COL_ARROW));
            click(w, "jButtonCancel");
        });
        Runnable openCell = () -> {
            // The chronostratigraphy column is found by its data type's name, not by a fixed
            // index.
            table.changeSelection(0, table.getColumnModel().getColumnIndex(SBdb.dTypeNames[DataType.CHRONOSTRAT.getCode()]), false, false);
            panel.viewData();
        };
        run(openCell);
        assertTrue(errors.isEmpty(), errors.toString());
        assertEquals("Neogene", queryString("SELECT upp_inf FROM IGD WHERE interp_id=? AND sch_id=?",
                version.getLink().getInterpID(), dbScheme.getID()));
        assertEquals(String.valueOf(db.getUserID("TA")), queryString("SELECT top_analyst FROM IGD WHERE interp_id=? AND sch_id=?",
                version.getLink().getInterpID(), dbScheme.getID()));
        // opened again (the database version read again) and saved again: the stored zone stays one matched row, stored once
        run(openCell);
        assertTrue(errors.isEmpty(), errors.toString());
        // Each Save leaves one row, and that row pairs the two zones.
        assertEquals(List.of("1 true", "1 true"), rows);
        // One stored interval: the second Save adds nothing.
        assertEquals("1", queryString("SELECT COUNT(*) FROM IGD WHERE interp_id=?", version.getLink().getInterpID()));
    }

    /** The sequence picks match's Read, of a tabbed file whose pick has no age: the pick is read, its surface given no age. */
    @Test
    void picksFileWithAnEmptyAgeIsRead() throws Exception {
        Well well = addWell("Picks A-1");
        // This workspace is built directly, without the Organiser.
        SBdb ws = new SBdb(db);
        WsWell wsWell = ws.addWellToWorkspace(well);
        InterpHdr version = ws.addInterp("Picks version", null);
        // Creates the well's entry for the version, which the read picks go into.
        wsWell.getAddInterp(version);
        File file = dir.resolve("picks.txt").toFile();
        // Tab-separated, with one pick "MFS 1" at 1200 whose age column is empty.
        java.nio.file.Files.writeString(file.toPath(), "well\twell\tx\ty\tpick\tage\tdepth\nPicks A-1\tPicks A-1\t\t\tMFS 1\t\t1200\n");
        chooseFile = file;
        handlers.put("DialogFilePreviewSelect", w -> {
            ((javax.swing.JComboBox<?>) field(w, "jComboBoxType")).setSelectedIndex(4);
            click(w, "jButtonOK");
        });
        // The Read handler is called directly with a null event.
        run(() -> call(WritesStoredJobsTest.unchecked(() -> new DialogMatchSqpick(main, false, ws, db, wsWell, 'M', version)),
                "jButtonReadActionPerformed", (Object) null));
        List<model3.SQPick> picks = wsWell.getInterp(version.getInterpID()).getSQPicks();
        assertEquals(1, picks.size(), errors.toString());
        // The empty age is read as 0.0.
        assertEquals(0.0, picks.get(0).getSurface().getAge());
        assertTrue(errors.isEmpty(), errors.toString());
    }
}
