/*
 * Gives a well one analysis with two occurrences and saves it with a workspace to a file, then
 * deletes the analysis from the database. The file is opened in the Organiser, and the workspace
 * analysis must hold both occurrences, whose taxa come from the workspace's own dictionary. The
 * well, taxa and analysts are matched in turn, because the analyses match needs those links.
 * Handlers then save the analysis back, open its occurrences, save them, and record each pairing
 * of a workspace occurrence with a database one. The final query checks that both occurrences are
 * in the database under the original analysis ID.
 */
package rensaza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.stratadata.model3.well.SectionType;
import com.stratadata.model3.well.WellHeader;
import com.stratadata.model3.well.sample.SampleType;
import com.stratadata.util.depth.DepthUnits;

import java.awt.EventQueue;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

import model3.SBdb;
import model3.Sample;
import model3.Smpdtl;
import model3.TaxonOcc;
import model3.Well;
import model3.WsWell;

/**
 * A well's analysis with two occurrences, written to a workspace file as the well tab's analysis
 * export writes it, is opened in the Organiser: the workspace analysis holds both occurrences, of
 * taxa of the workspace's dictionary. With wells, taxa and analysts matched, the analyses match
 * (double-click an analyses cell) saves it back to the database, which had lost it, and pairs the
 * two; Occurrences... Save writes its occurrences into the database analysis.
 */
class OrganiserOccurrencesJobsTest extends ProgramJobsTestBase {

    @Test
    void openedWorkspaceHoldsOccurrences() throws Exception {
        int universa = addTaxon("Orbulina", "universa");
        int bulloides = addTaxon("Globigerina", "bulloides");
        WellHeader h = new WellHeader();
        h.setWellName("Occurrences A-1");
        h.setWellCode(Well.makeCode("Occurrences A-1"));
        h.setSectionType(SectionType.WELL);
        h.setUnits(DepthUnits.M);
        Well well = db.addWell(h);
        Sample sample = well.addSample(1000.0, 1010.0, SampleType.CO, "S1");
        Smpdtl analysis = sample.addDtl(well.getWellID(), well.getAnalystHeader("TA", 'M', 1, true), Smpdtl.AnalysisType.ANALYSED,
                "", "", "", "", 0f, 0f, 0f, 0f, 0, 0, 0);
        // Each occurrence is compared later through its toString, for example "Orbulina universa
        // 5" for this one.
        analysis.insertOccurrence(new TaxonOcc.Builder(db, db.getTaxon(universa), null, false, 0).count(5), well.getWellID());
        analysis.insertOccurrence(new TaxonOcc.Builder(db, db.getTaxon(bulloides), null, true, 0).count(1, 2, 3), well.getWellID());
        db.commit();
        File file = dir.resolve("occurrences.sbg").toFile();
        run(() -> {
            try {
                SBdb ws = new SBdb(db);
                WsWell wsWell = ws.addWellToWorkspace(well);
                wsWell.fillData(new HashSet<>(Set.of(1)), 0);
                wsWell.fillAnalyses(List.of(analysis), true, 0);
                // Exceptions are kept in errors and checked once the file has been opened.
                SbugsIO.saveSBGfile(db, null, ws, file, main, Set.of(1, 2), false);
            } catch (Exception e) {
                errors.add(e.toString());
            }
        });

        // the database loses the analysis, that the workspace then saves back
        sample.deleteDtl(well.getWellID(), analysis.getAnalyID(), analysis);
        db.commit();

        FrameOrganiser organiser = openOrganiser();
        chooseFile = file;
        run(((AbstractButton) field(organiser, "jButtonOpen"))::doClick);
        // Opening finishes asynchronously, and the title gains a colon when it is done; polling
        // stops after about 10 seconds.
        for (int i = 0; i < 100 && !organiser.getTitle().contains(":"); i++) {
            Thread.sleep(100);
        }
        // An empty run lets work queued by the open finish before the workspace is read.
        run(() -> { });
        assertTrue(errors.isEmpty(), errors.toString());
        SBdb ws = (SBdb) field(organiser, "ws");
        Well wsWell = ws.getWellIterator().next();
        List<Smpdtl> analyses = wsWell.getAnalyses('M', null, 0);
        assertEquals(1, analyses.size());
        List<TaxonOcc> occs = analyses.get(0).getOccurUnsorted();
        assertEquals(2, occs.size());
        // The occurrences come back in insertion order, universa first.
        assertEquals("Orbulina universa 5", occs.get(0).toString());
        assertEquals("Globigerina bulloides 1/2/3?", occs.get(1).toString());
        // the taxa are the workspace dictionary's, for the Organiser's match of taxa
        assertEquals(ws.getTaxon(occs.get(0).getSpecID()), occs.get(0).getTaxon());

        ((WsWell) wsWell).match(db, 0);
        handlers.put("DialogMatchTaxa", w -> {
            click(w, "jButtonMatchAll");
            click(w, "jButtonOK");
        });
        run(() -> organiser.matchTaxa(null));
        handlers.put("DialogMatchAnalysts", w -> {
            click(w, "jButtonMatchAll");
            click(w, "jButtonOK");
        });
        run(organiser::matchAnalysts);
        // Save writes the analysis back and pairs it; only then can row 0 be selected to open its
        // occurrences, whose handler runs before Cancel.
        handlers.put("DialogMatchAnalyses", w -> {
            click(w, "jButtonSave");
            try {
                ((JTable) field(w, "jTableMatchAnalyses")).setRowSelectionInterval(0, 0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            click(w, "jButtonOccurrences");
            click(w, "jButtonCancel");
        });
        List<String> paired = new ArrayList<>();
        handlers.put("DialogMatchTaxonOcc", w -> {
            click(w, "jButtonSave");
            try {
                // saved, each workspace occurrence stands beside its database one
                util.MatchData<?> data = (util.MatchData<?>) field(field(w, "model"), "data");
                for (int row = 0; row < data.size(); row++) {
                    // Each entry takes the form "workspace | database", with the two sides
                    // expected to be equal.
                    paired.add(data.get(row).getWs() + " | " + data.get(row).getDb());
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            click(w, "jButtonClose");
        });
        JPanelOrganiser panel = (JPanelOrganiser) field(organiser, "wellsPanel");
        JTable table = panel.getJtableOrg();
        int column = -1;
        for (int c = 1; c < table.getColumnCount(); c++) {
            if (panel.model.getColumnType(c) == 2) {
                column = c;
            }
        }
        int analysesColumn = column;
        EventQueue.invokeAndWait(() -> table.changeSelection(0, analysesColumn, false, false));
        run(panel::viewData);
        assertTrue(errors.isEmpty(), errors.toString());
        // Pairs are listed in the dialog's row order, which here puts bulloides first, unlike the
        // insertion order.
        assertEquals(List.of("Globigerina bulloides 1/2/3? | Globigerina bulloides 1/2/3?", "Orbulina universa 5 | Orbulina universa 5"), paired);
        // The query uses the deleted analysis's ID, so a count of 2 requires the save-back to
        // restore that ID and to store each occurrence under it.
        assertEquals("2", queryString("SELECT COUNT(*) FROM TAXONOCC WHERE samp_id=? AND analy_id=? AND spec_id IN (?, ?)",
                sample.getSampID(), analysis.getAnalyID(), universa, bulloides));
    }
}
