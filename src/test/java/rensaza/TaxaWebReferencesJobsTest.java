package rensaza;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import rensaza.webservices.DialogConfigureWebCitationServices;

/**
 * The taxa window's "Web references ..." against the stand-in server, on a database of its own
 * (the count depends on every listed taxon): "Add and replace existing" counts only the authors
 * it changes.
 */
class TaxaWebReferencesJobsTest extends ProgramJobsTestBase {

    @BeforeAll
    void standInServer() {
        startStandIn();
    }

    @Test
    void replacingAuthorsCountsOnlyThoseChanged() throws Exception {
        author(addTaxon("Orbulina", "universa"), "d'Orbigny 1839");
        author(addTaxon("Globigerina", "bulloides"), "d'Orbigny 1826");
        int falconensis = addTaxon("Globigerina", "falconensis");
        // the update offer is answered with its second button, so the panes are answered here
        watcher.interrupt();
        try {
            clickLater(frameTaxa, "jButtonWebRefs");
            DialogConfigureWebCitationServices services = waitFor(DialogConfigureWebCitationServices.class);
            edt(() -> {
                JCheckBox[] boxes = (JCheckBox[]) field(services, "checkBoxes");
                for (int i = 0; i < boxes.length; i++) {
                    boxes[i].setSelected(i == 0);
                }
                click(services, "jButtonOK");
                return null;
            });
            WritesStoredJobsTest.press("3 of 3 taxa were found.", "Add and replace existing");
            assertEquals("1 taxa updated.", WritesStoredJobsTest.press("", "OK"));
        } finally {
            watcher = new Thread(this::watchDialogs);
            watcher.setDaemon(true);
            watcher.start();
        }
        assertEquals("Blow 1959", queryString("SELECT author FROM SPECIES WHERE spec_id=?", falconensis));
    }

    private void author(int specID, String author) throws Exception {
        select(row(specID), row(specID));
        handlers.put("DialogTaxon", w -> {
            text(w, "jTextFieldAuthor", author);
            click(w, "jButtonOK");
        });
        run(((AbstractButton) field(taxaFrame, "jButtonTaxonEdit"))::doClick);
    }
}
