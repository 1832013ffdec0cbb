package rensaza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTree;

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
        run(((AbstractButton) field(taxaFrame, "jMenuItemExportTaxa"))::doClick);
        // the written file is validated before the export ends, with no dialog showing
        for (int i = 0; i < 200 && !file.exists(); i++) {
            Thread.sleep(100);
        }
        run(() -> { });
        assertTrue(file.length() > 0, "workspace file written");

        // the taxon goes from the database, so that the import has to add it again
        try (Connection con = DriverManager.getConnection("jdbc:h2:" + dir.resolve("db").toAbsolutePath());
                Statement st = con.createStatement()) {
            st.executeUpdate("DELETE FROM SPECIES WHERE spec_id=" + id);
        }
        db.clearTaxonCache();

        FrameOrganiser organiser = openOrganiser();
        run(((AbstractButton) field(organiser, "jButtonOpen"))::doClick);
        for (int i = 0; i < 200 && !organiser.getTitle().contains(":"); i++) {
            Thread.sleep(100);
        }
        run(() -> { });
        assertTrue(errors.isEmpty(), errors.toString());
        assertEquals("Organiser : dictionary.sbg", organiser.getTitle());
        JTree tree = find((java.awt.Container) field(organiser, "dictPanel"), JTree.class);
        List<String> rows = new ArrayList<>();
        EventQueue.invokeAndWait(() -> {
            for (int i = 0; i < tree.getRowCount(); i++) {
                tree.expandRow(i);
                rows.add(String.valueOf(tree.getPathForRow(i)));
            }
        });
        assertTrue(rows.contains("[Workspace, Taxa, Orbulina universa]"), rows.toString());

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
}
