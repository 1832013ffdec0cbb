/*
 * Drives three web citation jobs against the server started by startStandIn, each from the window
 * control that opens it. services() registers the answer for the services dialog that each job
 * shows, ticking the boxes in the order given. The job's own dialog is answered by a handler that
 * collects what it lists into a local list, which is compared after run returns. The chosen
 * services are also checked where they are stored, in LASTVAL under TXWEBSRV.
 */
package rensaza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;


/**
 * The taxon web citation dialogs as the program joins them, against the stand-in server
 * (stubs/standin): the search dialog's web service search, the taxa window's web references and
 * the organiser's taxa matching web references. Runs only in a JVM started with the stand-in's
 * hosts file and trust store, where port 443 can be opened.
 */
class TaxaWebServicesJobsTest extends ProgramJobsTestBase {

    @BeforeAll
    void standInServer() {
        startStandIn();
    }

    /** Answers the services dialog with the given services (Mikrotax, WoRMS, PBDB) on. */
    void services(boolean... on) {
        handlers.put("DialogConfigureWebCitationServices", w -> {
            try {
                // on must have at least as many values as there are boxes. Otherwise the loop
                // throws ArrayIndexOutOfBoundsException, which the catch turns into an
                // IllegalStateException.
                JCheckBox[] boxes = (JCheckBox[]) field(w, "checkBoxes");
                for (int i = 0; i < boxes.length; i++) {
                    boxes[i].setSelected(on[i]);
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            click(w, "jButtonOK");
        });
    }

    @Test
    void selectTaxaSearchesTheChosenWebServices() throws Exception {
        services(false, true, false);
        List<String> found = new ArrayList<>();
        handlers.put("DialogSelectTaxa", w -> {
            // The options are opened first, then a keyword search goes to the ticked services. The
            // handler records each result row with its author and citing service, followed by the
            // status label's text.
            click(w, "jButtonWsOptions");
            text(w, "jTextFieldKeyword", "Globigerina");
            click(w, "jButtonWebServices");
            try {
                for (TaxonTableModel.TaxonRow r : ((TaxonTableModel) field(w, "model")).taxonList) {
                    found.add(r.taxon().toString(false, false) + " " + r.taxon().getAuthor() + " | " + r.webCitation().source());
                }
                found.add(((JLabel) field(w, "jLabelQuickSearchStatus")).getText());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            click(w, "jButtonCancel");
        });
        // Taxa > Select taxa asks the licence, which the stand-in refuses: the search dialog is
        // reached through Synonymy > Preferred
        int menardii = addTaxon("Globorotalia", "menardii");
        // The taxon's row is selected so that Synonymy has a taxon to act on; its Preferred button
        // leads to the search dialog answered above.
        select(row(menardii), row(menardii));
        handlers.put("DialogSynonymy", w -> {
            click(w, "jButtonPreferred");
            click(w, "jButtonCancel");
        });
        run(((AbstractButton) field(taxaFrame, "jMenuItemSynonymy"))::doClick);
        assertEquals(List.of("Globigerina bulloides d'Orbigny 1826 | WoRMS", "Globigerina falconensis Blow 1959 | WoRMS",
                "Results from WoRMS (2)"), found);
        // The ticked services are stored as comma-separated flags in box order: false, true, false
        // becomes "0,1,0".
        assertEquals("0,1,0", queryString("SELECT val FROM LASTVAL WHERE keyword=?", "TXWEBSRV"));
        assertTrue(errors.isEmpty(), errors.toString());
    }

    @Test
    void webReferencesCiteListedTaxaAndFillEmptyAuthors() throws Exception {
        int universa = addTaxon("Orbulina", "universa");
        int bulloides = addTaxon("Globigerina", "bulloides");
        // Only universa's author is emptied and bulloides keeps its own, so the two taxa show the
        // "Add if new" rule both ways.
        select(row(universa), row(universa));
        handlers.put("DialogTaxon", w -> {
            text(w, "jTextFieldAuthor", "");
            click(w, "jButtonOK");
        });
        run(((AbstractButton) field(taxaFrame, "jButtonTaxonEdit"))::doClick);

        services(true, true, true);
        run(((AbstractButton) field(frameTaxa, "jButtonWebRefs"))::doClick);
        // the update offer and its "taxa updated" message follow the queries
        run(() -> { });
        // Both taxa carry a citation in the window's list: universa with the reference later
        // written as its author, bulloides from Mikrotax.
        assertEquals("d'Orbigny 1839", frameTaxa.modelTaxa.taxonList.get(modelRow(universa)).webCitation().reference());
        assertEquals("Mikrotax", frameTaxa.modelTaxa.taxonList.get(modelRow(bulloides)).webCitation().source());
        // "Add if new": the emptied author is filled from Mikrotax, the other is kept
        assertEquals("d'Orbigny 1839", queryString("SELECT author FROM SPECIES WHERE spec_id=?", universa));
        assertEquals("Auth 1900", queryString("SELECT author FROM SPECIES WHERE spec_id=?", bulloides));
        assertTrue(errors.isEmpty(), errors.toString());
    }

    @Test
    void matchTaxaWebReferencesCiteSelectedRows() throws Exception {
        addTaxon("Globigerina", "falconensis");
        // The taxa are exported to this file and the file is opened in the organiser, which gives
        // it taxa to match. chooseFile stays set, so both file choosers receive the same file.
        File file = dir.resolve("webrefs.sbg").toFile();
        chooseFile = file;
        run(((AbstractButton) field(taxaFrame, "jMenuItemExportTaxa"))::doClick);
        // Polls up to 200 times at 100 ms, about 20 seconds, for the export file. It then polls
        // for the organiser's title to gain the ":" it shows once a file is open.
        for (int i = 0; i < 200 && !file.exists(); i++) {
            Thread.sleep(100);
        }
        run(() -> { });
        FrameOrganiser organiser = openOrganiser();
        run(((AbstractButton) field(organiser, "jButtonOpen"))::doClick);
        for (int i = 0; i < 200 && !organiser.getTitle().contains(":"); i++) {
            Thread.sleep(100);
        }
        run(() -> { });

        services(false, true, false);
        List<String> cited = new ArrayList<>();
        handlers.put("DialogMatchTaxa", w -> {
            try {
                JTable table = (JTable) field(w, "jTableMatchTaxa");
                // Every row is selected before Web references. Rows left without a citation are
                // skipped when the page is read below.
                table.selectAll();
                click(w, "jButtonWebRefs");
                for (Object r : (List<?>) pageOf(w)) {
                    DialogMatchTaxa.TableModelMatchTaxa.TaxonRow row = (DialogMatchTaxa.TableModelMatchTaxa.TaxonRow) r;
                    if (row.webCitation() != null) {
                        cited.add(row.taxon().toString(false, false) + ": " + row.webCitation().source());
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            click(w, "jButtonOK");
        });
        FrameOrganiser shown = organiser;
        // matchTaxa is called directly with null, and this opens the match dialog answered above.
        run(() -> shown.matchTaxa(null));
        assertTrue(cited.contains("Globigerina falconensis: WoRMS"), cited.toString());
        assertTrue(errors.isEmpty(), errors.toString());
    }

    /**
     * Reads the current page of the dialog's table model by calling its getSelectedPage method
     * through reflection. setAccessible allows the call even when the method is not public.
     */
    private static Object pageOf(Window w) throws Exception {
        Object model = field(w, "model");
        java.lang.reflect.Method m = model.getClass().getDeclaredMethod("getSelectedPage");
        m.setAccessible(true);
        return m.invoke(model);
    }

    /**
     * Linear search of the frame's taxon list by spec id. It gives -1 when the taxon is not
     * listed, which makes the get(...) calls above throw.
     */
    private int modelRow(int specID) {
        for (int i = 0; i < frameTaxa.modelTaxa.taxonList.size(); i++) {
            if (frameTaxa.modelTaxa.taxonList.get(i).taxon().getSpecID() == specID) {
                return i;
            }
        }
        return -1;
    }
}
