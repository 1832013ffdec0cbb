/*
 * Drives the Organiser's Import menu from start to finish. Each test writes an input file into the
 * test directory, points chooseFile at it, and registers handlers for the dialogs the import
 * opens. It then clicks the menu item that importMenu finds by its text. Results are checked
 * against the frame's title and well table, the workspace held in the organiser's ws field, and
 * rows queried from the database. The taxon test first exports a taxon and deletes it over a
 * separate JDBC connection, so the import has a species to add back.
 */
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
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

import model3.IGDIntervalZone;
import model3.IGDUnit;
import model3.ImportFileReaderType;
import model3.InterpHdr;
import model3.SBdb;
import model3.Well;

import org.junit.jupiter.api.Test;

/**
 * The Organiser's Import menu: a file of well picks read into the workspace, and a taxon
 * dictionary file matched into the database by the import wizard.
 */
class OrganiserImportJobsTest extends ProgramJobsTestBase {

    /**
     * Two imports run into one Organiser. The second needs the wells the first loaded, because its
     * ages file names A-1, which must match a well already in the workspace.
     */
    @Test
    void importWellPicksFile() throws Exception {
        File file = dir.resolve("picks.csv").toFile();
        // There are three picks in two wells: A-1 at 1000 and 1200, and B-2 at 900. This is why
        // the table below expects sample counts of 2 and 1.
        Files.writeString(file.toPath(), "Well,Surface,MD\nA-1,Top Chalk,1000\nA-1,Base Chalk,1200\nB-2,Top Chalk,900\n");
        chooseFile = file;
        // the last type (lithostratigraphy units, country NORWAY) in metres; the wells left unmatched
        handlers.put("DialogImportFile", w -> click(w, "okButton"));
        handlers.put("DialogMatchWells", w -> click(w, "jButtonCancel"));
        FrameOrganiser organiser = openOrganiser();
        importMenu(organiser, "Well picks file...");
        // The import ends off the test thread. The loop polls up to 200 times at 100 ms, about 20
        // s, until the title gains the ':' that names the file. A timeout is not reported here;
        // the title assertion below reports it.
        for (int i = 0; i < 200 && !organiser.getTitle().contains(":"); i++) {
            Thread.sleep(100);
        }
        // Running an empty task lets work already queued by the import be handled before anything
        // is checked.
        run(() -> { });
        assertTrue(errors.isEmpty(), errors.toString());
        assertEquals("Organiser : picks.csv", organiser.getTitle());
        JTable wells = ((JPanelOrganiser) field(organiser, "wellsPanel")).getJtableOrg();
        List<String> rows = new ArrayList<>();
        // The table model is read on the event dispatch thread, where Swing components are meant
        // to be touched.
        EventQueue.invokeAndWait(() -> {
            for (int r = 0; r < wells.getRowCount(); r++) {
                rows.add(wells.getValueAt(r, 0) + " " + wells.getValueAt(r, 1));
            }
        });
        // one sample for each pick depth of a well
        assertEquals(List.of("A-1 (A1) 2", "B-2 (B2) 1"), rows);

        // chronostratigraphic picks with their ages join well A-1 of the workspace
        File ages = dir.resolve("ages.csv").toFile();
        // Both picks belong to A-1: Miocene at 800, a new depth, and Oligocene at 1000, a depth
        // the first import already gave the well.
        Files.writeString(ages.toPath(), "Well,Surface,MD,Age\nA-1,Oligocene,1000,23.03\nA-1,Miocene,800,5.33\n");
        chooseFile = ages;
        // This replaces the first handler so the dialog uses the PETREL_CHRONO reader. A
        // reflection failure is rethrown unchecked because the handler lambda cannot throw checked
        // exceptions.
        handlers.put("DialogImportFile", w -> {
            try {
                ((JComboBox<?>) field(w, "comboBoxFileType")).setSelectedItem(ImportFileReaderType.PETREL_CHRONO);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            click(w, "okButton");
        });
        importMenu(organiser, "Well picks file...");
        run(() -> { });
        assertTrue(errors.isEmpty(), errors.toString());
        SBdb ws = (SBdb) field(organiser, "ws");
        // The count stays at 2 because the ages file's A-1 joined the loaded well instead of
        // adding a third.
        assertEquals(2, ws.getnLoadedWells());
        Well a1 = ws.getWellIterator().next();
        InterpHdr version = ws.getInterp("ages");
        List<String> zones = new ArrayList<>();
        // The zones at level 3 of the "ages" version are read. Each zone's upper unit is looked up
        // in the "ages" scheme at the same level to get its name and ages.
        for (IGDIntervalZone z : a1.getInterp(version.getInterpID()).getIGDList(3)) {
            IGDUnit unit = ws.getIGDScheme("ages", 3).findUnit(z.getUppZone());
            zones.add(unit.getName() + " " + z.getTopSample().getDepth() + "-" + z.getBaseSample().getDepth() + " " + unit.getUage() + "-" + unit.getLage());
        }
        // Miocene runs from its pick at 800 to the next pick at 1000, and its lower age 23.03 is
        // the Oligocene pick's age. Oligocene, the deepest pick, starts and ends at 1000 and has
        // no lower age.
        assertEquals(List.of("Miocene 800.0-1000.0 5.33-23.03", "Oligocene 1000.0-1000.0 23.03-null"), zones);
        // The three samples sit at 1000 and 1200 from the first import plus 800 from this one.
        assertEquals(3, a1.getSamples().size(), "the pick at 1000 m takes the well's sample");
        JTabbedPane tabs = (JTabbedPane) field(organiser, "jTabbedPaneWells");
        assertTrue(tabs.indexOfTab("ages") > 0, "a tab for the version");
    }

    /**
     * The paleoenvironment import dialog on a database that holds no paleoenvironment scheme: the
     * paleoenvironment column is chosen, and OK warns that no record can be built.
     */
    @Test
    void paleoImportWithoutASchemeWarnsOnOK() throws Exception {
        File file = dir.resolve("paleo.csv").toFile();
        Files.writeString(file.toPath(), "A-1,1000,Marine\n");
        rensaza.organiser.DialogPaleoImport dialog = edt(() -> new rensaza.organiser.DialogPaleoImport(main, false, db));
        edt(() -> {
            // The dialog is loaded with the one-line file on the event thread. Then metres is
            // chosen, and options 2 and 3 are picked for the top depth and paleoenvironment
            // columns.
            dialog.loadFile(file);
            ((AbstractButton) field(dialog, "jRadioButtonMetres")).setSelected(true);
            ((rensaza.organiser.PanelColumnSelection) field(dialog, "panelColumnSelectionSampleTopDepth")).getOptionsBox().setSelectedIndex(2);
            ((rensaza.organiser.PanelColumnSelection) field(dialog, "panelColumnSelectionPaleoenvironment")).getOptionsBox().setSelectedIndex(3);
            return null;
        });
        run(() -> click(dialog, "jButtonOk"));
        assertTrue(messages.stream().anyMatch(m -> m.startsWith("No records could be built")), messages.toString());
        run(dialog::dispose);
    }

    /**
     * This is a round trip: a taxon is exported to taxa.sbg, removed from SPECIES, and restored by
     * importing that file through the match wizard.
     */
    @Test
    void importTaxonDictionaryWithWizard() throws Exception {
        int id = addTaxon("Globigerina", "bulloides");
        File file = dir.resolve("taxa.sbg").toFile();
        chooseFile = file;
        run(((AbstractButton) field(taxaFrame, "jMenuItemExportTaxa"))::doClick);
        // The loop waits up to 20 s, in 100 ms steps, for the export to write the file.
        for (int i = 0; i < 200 && !file.exists(); i++) {
            Thread.sleep(100);
        }
        run(() -> { });
        // The row is deleted over a new JDBC connection to the same H2 file, which commits by
        // default. The program's taxon cache is then cleared, so the next lookup reads the
        // database and misses the species.
        try (Connection con = DriverManager.getConnection("jdbc:h2:" + dir.resolve("db").toAbsolutePath());
                Statement st = con.createStatement()) {
            st.executeUpdate("DELETE FROM SPECIES WHERE spec_id=" + id);
        }
        db.clearTaxonCache();
        assertNull(queryString("SELECT spec_id FROM SPECIES WHERE species=?", "bulloides"));

        // Add all then OK takes every taxon of the file that has no match, here only bulloides.
        handlers.put("DialogMatchTaxa", w -> {
            click(w, "jButtonAddAll");
            click(w, "jButtonOK");
        });
        importMenu(openOrganiser(), "Taxon dictionary/synonymy file...");
        assertTrue(errors.isEmpty(), errors.toString());
        assertNotNull(queryString("SELECT spec_id FROM SPECIES WHERE species=?", "bulloides"), "taxon imported");
    }

    /**
     * Clicks the Import menu item whose text matches exactly. Entries where getItem returns null,
     * such as separators, are skipped. A text with no item fails the test.
     */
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
