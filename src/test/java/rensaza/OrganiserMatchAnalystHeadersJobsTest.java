/*
 * Gives a well one analysis in suite TA 1 and saves it with a workspace to a file, then adds suite
 * TA 2 in the database only, so the file knows one suite while the database has two. The file is
 * opened in the Organiser, and its well and analysts are matched. Handlers then run from the
 * analyses match into the suites dialog, where the workspace suite is matched to TA 2. The final
 * counts check that the analysis left suite 1 for suite 2 in the workspace.
 */
package rensaza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.stratadata.model3.well.SectionType;
import com.stratadata.model3.well.WellHeader;
import com.stratadata.model3.well.sample.SampleType;
import com.stratadata.util.depth.DepthUnits;

import java.awt.EventQueue;
import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

import model3.SBdb;
import model3.Sample;
import model3.Smpdtl;
import model3.Well;
import model3.WsWell;

/**
 * The Organiser's analyses match (double-click an analyses cell) opens Suites..., where a workspace
 * suite is matched to another database suite: its analyses move to that suite in the workspace.
 */
class OrganiserMatchAnalystHeadersJobsTest extends ProgramJobsTestBase {

    @Test
    void moveWorkspaceSuiteToDatabaseSuite() throws Exception {
        WellHeader h = new WellHeader();
        h.setWellName("Suites A-1");
        h.setWellCode(Well.makeCode("Suites A-1"));
        h.setSectionType(SectionType.WELL);
        h.setUnits(DepthUnits.M);
        Well well = db.addWell(h);
        Sample sample = well.addSample(1000.0, 1010.0, SampleType.CO, "S1");
        Smpdtl analysis = sample.addDtl(well.getWellID(), well.getAnalystHeader("TA", 'M', 1, true), Smpdtl.AnalysisType.ANALYSED,
                "", "", "", "", 0f, 0f, 0f, 0f, 0, 0, 0);
        File file = dir.resolve("suites.sbg").toFile();
        // Exceptions from building and saving are kept in errors rather than thrown, and are
        // checked after the file is opened.
        run(() -> {
            try {
                SBdb ws = new SBdb(db);
                WsWell wsWell = ws.addWellToWorkspace(well);
                wsWell.fillData(new HashSet<>(Set.of(1)), 0);
                wsWell.fillAnalyses(List.of(analysis), true, 0);
                SbugsIO.saveSBGfile(db, null, ws, file, main, Set.of(1, 2), false);
            } catch (Exception e) {
                errors.add(e.toString());
            }
        });
        // the database's second suite, that the workspace suite is matched to
        well.getAnalystHeader("TA", 'M', 2, true);
        db.commit();
        FrameOrganiser organiser = openOrganiser();
        chooseFile = file;
        run(((AbstractButton) field(organiser, "jButtonOpen"))::doClick);
        // Opening finishes asynchronously, and the title gains a colon when it is done; polling
        // stops after 100 times 100 ms, about 10 seconds, and a timeout falls through to the
        // assertions.
        for (int i = 0; i < 100 && !organiser.getTitle().contains(":"); i++) {
            Thread.sleep(100);
        }
        // An empty run lets work queued by the open finish before the workspace is read.
        run(() -> { });
        assertTrue(errors.isEmpty(), errors.toString());
        // The workspace holds this one well only.
        WsWell wsWell = (WsWell) ((SBdb) field(organiser, "ws")).getWellIterator().next();
        // matched to the database well as the Organiser's match of wells does (by name or code)
        wsWell.match(db, 0);
        assertNotNull(wsWell.getLink(), "workspace well matched");
        handlers.put("DialogMatchAnalysts", w -> {
            click(w, "jButtonMatchAll");
            click(w, "jButtonOK");
        });
        // The workspace's TA suite header has to be matched to the database analyst before the
        // suites dialog can pair suites.
        run(organiser::matchAnalysts);

        handlers.put("DialogMatchAnalystHeaders", w -> {
            try {
                // rows: workspace TA 1 with database TA 1, then database TA 2 alone
                JTable suites = (JTable) field(w, "jTable");
                // A wrong pairing is recorded in errors instead of thrown, so the dialog is still
                // matched and closed, and the assertion after viewData reports it.
                if (!"TA/1".equals(suites.getValueAt(0, 4))) {
                    errors.add("suites not paired: " + suites.getValueAt(0, 4));
                }
                suites.setRowSelectionInterval(0, 0);
                ((JComboBox<?>) field(w, "jComboBoxSuite")).setSelectedIndex(1);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            click(w, "jButtonMatch");
            click(w, "jButtonClose");
        });
        // viewData opens this dialog; Headers opens the suites dialog, whose handler runs before
        // Cancel closes this one.
        handlers.put("DialogMatchAnalyses", w -> {
            click(w, "jButtonHeaders");
            click(w, "jButtonCancel");
        });
        JPanelOrganiser panel = (JPanelOrganiser) field(organiser, "wellsPanel");
        JTable table = panel.getJtableOrg();
        int column = -1;
        // Column 0 is skipped, and the last column with type code 2 is kept; if there is none, the
        // column stays -1.
        for (int c = 1; c < table.getColumnCount(); c++) {
            if (panel.model.getColumnType(c) == 2) {
                column = c;
            }
        }
        // A final copy, so the lambda can capture it.
        int analysesColumn = column;
        // The cell is selected on the event thread and completed before viewData reads the
        // selection.
        EventQueue.invokeAndWait(() -> table.changeSelection(0, analysesColumn, false, false));
        run(panel::viewData);
        assertTrue(errors.isEmpty(), errors.toString());
        // Suite 1 is now empty, so the analysis was moved rather than copied.
        assertEquals(0, wsWell.getAnalyses('M', "TA", 1).size());
        assertEquals(1, wsWell.getAnalyses('M', "TA", 2).size());
    }
}
