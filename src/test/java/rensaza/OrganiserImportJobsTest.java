package rensaza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.EventQueue;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

/**
 * The Organiser's Import menu: a file of well picks read into the workspace, and a taxon
 * dictionary file matched into the database by the import wizard.
 */
class OrganiserImportJobsTest extends ProgramJobsTestBase {

    @Test
    void importWellPicksFile() throws Exception {
        File file = dir.resolve("picks.csv").toFile();
        Files.writeString(file.toPath(), "Well,Surface,MD\nA-1,Top Chalk,1000\nA-1,Base Chalk,1200\nB-2,Top Chalk,900\n");
        chooseFile = file;
        // the last type (lithostratigraphy units, country NORWAY) in metres; the wells left unmatched
        handlers.put("DialogImportFile", w -> click(w, "okButton"));
        handlers.put("DialogMatchWells", w -> click(w, "jButtonCancel"));
        FrameOrganiser organiser = openOrganiser();
        importMenu(organiser, "Well picks file...");
        for (int i = 0; i < 200 && !organiser.getTitle().contains(":"); i++) {
            Thread.sleep(100);
        }
        run(() -> { });
        assertTrue(errors.isEmpty(), errors.toString());
        assertEquals("Organiser : picks.csv", organiser.getTitle());
        JTable wells = ((JPanelOrganiser) field(organiser, "wellsPanel")).getJtableOrg();
        List<String> rows = new ArrayList<>();
        EventQueue.invokeAndWait(() -> {
            for (int r = 0; r < wells.getRowCount(); r++) {
                rows.add(wells.getValueAt(r, 0) + " " + wells.getValueAt(r, 1));
            }
        });
        // one sample for each pick depth of a well
        assertEquals(List.of("A-1 (A1) 2", "B-2 (B2) 1"), rows);
    }

    @Test
    void importTaxonDictionaryWithWizard() throws Exception {
        int id = addTaxon("Globigerina", "bulloides");
        File file = dir.resolve("taxa.sbg").toFile();
        chooseFile = file;
        run(((AbstractButton) field(taxaFrame, "jMenuItemExportTaxa"))::doClick);
        for (int i = 0; i < 200 && !file.exists(); i++) {
            Thread.sleep(100);
        }
        run(() -> { });
        try (Connection con = DriverManager.getConnection("jdbc:h2:" + dir.resolve("db").toAbsolutePath());
                Statement st = con.createStatement()) {
            st.executeUpdate("DELETE FROM SPECIES WHERE spec_id=" + id);
        }
        db.clearTaxonCache();
        assertNull(queryString("SELECT spec_id FROM SPECIES WHERE species=?", "bulloides"));

        handlers.put("DialogMatchTaxa", w -> {
            click(w, "jButtonAddAll");
            click(w, "jButtonOK");
        });
        importMenu(openOrganiser(), "Taxon dictionary/synonymy file...");
        assertTrue(errors.isEmpty(), errors.toString());
        assertNotNull(queryString("SELECT spec_id FROM SPECIES WHERE species=?", "bulloides"), "taxon imported");
    }

    private void importMenu(FrameOrganiser organiser, String text) throws Exception {
        JMenu menu = (JMenu) field(organiser, "jMenuImport");
        for (int i = 0; i < menu.getItemCount(); i++) {
            JMenuItem item = menu.getItem(i);
            if (item != null && text.equals(item.getText())) {
                run(item::doClick);
                return;
            }
        }
        fail("no menu item " + text);
    }
}
