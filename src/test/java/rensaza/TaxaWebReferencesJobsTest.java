/*
 * Adds three taxa and gives two of them an author through the taxon dialog. It then runs Web
 * references with only the first service ticked and the answer "Add and replace existing". It
 * checks the two reported messages and the author written for the third taxon.
 */
package rensaza;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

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
        // Only falconensis is left without an author. The expected "1 taxa updated." shows that
        // the two authors set here are left as they were.
        author(addTaxon("Orbulina", "universa"), "d'Orbigny 1839");
        author(addTaxon("Globigerina", "bulloides"), "d'Orbigny 1826");
        int falconensis = addTaxon("Globigerina", "falconensis");
        handlers.put("DialogConfigureWebCitationServices", w -> {
            JCheckBox[] boxes = field(w, "checkBoxes");
            for (int i = 0; i < boxes.length; i++) {
                boxes[i].setSelected(i == 0);
            }
            click(w, "jButtonOK");
        });
        // Queued before the click so that the question asked during the job gets this answer.
        answers.add("Add and replace existing");
        messages.clear();
        run(((AbstractButton) field(frameTaxa, "jButtonWebRefs"))::doClick);
        // The job reports twice, so the check waits until both messages are recorded. Only the
        // first line of the first message is compared.
        until(() -> messages.size() == 2);
        assertEquals(List.of("3 of 3 taxa were found.", "1 taxa updated."), List.of(messages.get(0).split("\n")[0], messages.get(1)));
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
