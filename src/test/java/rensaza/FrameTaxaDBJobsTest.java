package rensaza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.AbstractButton;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

/**
 * The taxa database jobs as the program joins them: start, main window, TaxaDB button, then the
 * frame's own actions, with the dialogs they open filled in and answered by a watcher thread.
 */
class FrameTaxaDBJobsTest extends ProgramJobsTestBase {

    @Test
    void addEditAndDeleteTaxon() throws Exception {
        int id = addTaxon("Globorotalia", "menardii");
        assertEquals("Auth 1900", queryString("SELECT author FROM SPECIES WHERE spec_id=?", id));

        select(row(id), row(id));
        handlers.put("DialogTaxon", w -> {
            text(w, "jTextFieldAuthor", "Changed 2000");
            click(w, "jButtonOK");
        });
        run(((AbstractButton) field(taxaFrame, "jButtonTaxonEdit"))::doClick);
        assertEquals("Changed 2000", queryString("SELECT author FROM SPECIES WHERE spec_id=?", id));

        select(row(id), row(id));
        run(frameTaxa::delete);
        assertEquals(null, queryString("SELECT species FROM SPECIES WHERE spec_id=?", id));
        assertTrue(errors.isEmpty(), errors.toString());
    }

    @Test
    void addRefusedWithoutCategory() throws Exception {
        handlers.put("DialogTaxon", w -> {
            text(w, "jTextFieldGenus", "Nocat");
            text(w, "jTextFieldSpecies", "nocat");
            click(w, "jButtonOK");
            w.dispose();
        });
        run(((AbstractButton) field(taxaFrame, "jButtonTaxonAdd"))::doClick);
        assertEquals(null, queryString("SELECT genus FROM GENUS WHERE genus=?", "Nocat"));
    }

    @Test
    void synonymyStoresJuniorUnderPreferredName() throws Exception {
        int pref = addTaxon("Orbulina", "universa");
        int junior = addTaxon("Orbulina", "suturalis");
        select(row(pref), row(pref));
        handlers.put("DialogSynonymy", w -> {
            try {
                Object process = field(w, "process");
                process.getClass().getMethod("addSynonym", model3.Taxon.class).invoke(process, db.getTaxon(junior));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            click(w, "jButtonOK");
        });
        run(frameTaxa::synonymy);
        assertEquals(String.valueOf(pref), queryString("SELECT pref FROM SYNONYMY WHERE sch_id=1 AND spec_id=?", junior));
    }

    @Test
    void mergeMovesTaxaIntoTheKeptOne() throws Exception {
        int keep = addTaxon("Globigerina", "bulloides");
        int donor = addTaxon("Globigerina", "bulloidez");
        select(Math.min(row(keep), row(donor)), Math.max(row(keep), row(donor)));
        int keepRow = row(keep) < row(donor) ? 0 : 1;
        handlers.put("DialogMergeTaxa", w -> {
            try {
                ((JTable) field(w, "jTableMerge")).setRowSelectionInterval(keepRow, keepRow);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            click(w, "jButtonMerge");
        });
        run(frameTaxa::merge);
        assertEquals(null, queryString("SELECT species FROM SPECIES WHERE spec_id=?", donor));
        assertEquals("bulloides", queryString("SELECT species FROM SPECIES WHERE spec_id=?", keep));
    }

    @Test
    void addGroupOpensItsFrame() throws Exception {
        handlers.put("DialogTxGroup", w -> {
            text(w, "jTextFieldName", "Test group");
            click(w, "jButtonOK");
        });
        run(((AbstractButton) field(taxaFrame, "jMenuItemAddGroup"))::doClick);
        assertNotNull(queryString("SELECT grp_id FROM TXGROUP WHERE name=?", "Test group"));
        assertTrue(internalFrameTitles().contains("Group: Test group"), internalFrameTitles().toString());
    }

    @Test
    void generaWindowLists() throws Exception {
        run(((AbstractButton) field(taxaFrame, "jMenuItemGenera"))::doClick);
        boolean shown = false;
        for (JInternalFrame f : ((JDesktopPane) field(taxaFrame, "jDesktopPane")).getAllFrames()) {
            shown |= f instanceof InternalFrameGenera && f.isVisible();
        }
        assertTrue(shown);
        assertTrue(errors.isEmpty(), errors.toString());
    }
}
