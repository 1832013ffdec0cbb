/*
 * Uses TaxonService.findMatchingTaxa in LOOKUP mode to find duplicates and in SOUNDEX mode to find
 * similar names, and GenusService.findMatchingGenera to check the genus. Storing goes through
 * TaxonService.addTaxon. Every question passes through ask, which either puts it to the user or,
 * without confirmations, ends the process with FAIL carrying the question text. The ID of the
 * stored taxon is kept for getSpecID.
 */
package com.stratadata.model3.taxon.process;

import com.stratadata.model3.taxon.Genus;
import com.stratadata.model3.taxon.GenusService;
import com.stratadata.model3.taxon.SearchMode;
import com.stratadata.model3.taxon.TaxonService;
import com.stratadata.util.process.AbstractMultiStageProcess;
import java.util.List;
import java.util.stream.Collectors;
import model3.Taxon;
import util.process.ProcessMessage;

/**
 * Adds a taxon to the dictionary in stages: refused when the same taxon is already stored;
 * confirmation asked when its genus is stored only in other categories, or when taxa with a
 * similar-sounding name exist; then the genus (if new) and the taxon are stored.
 */
public class TaxonAdd extends AbstractMultiStageProcess {

    private final TaxonService taxonService;
    private final GenusService genusService;
    private final Taxon toAdd;
    /**
     * True through the public constructor; false only in attemptAddWithoutConfirmations.
     */
    private final boolean confirm;
    private int specID;

    public TaxonAdd(TaxonService taxonService, GenusService genusService, Taxon toAdd) {
        this(taxonService, genusService, toAdd, true);
    }

    private TaxonAdd(TaxonService taxonService, GenusService genusService, Taxon toAdd, boolean confirm) {
        this.taxonService = taxonService;
        this.genusService = genusService;
        this.toAdd = toAdd;
        this.confirm = confirm;
    }

    /** Runs the whole process; a question that would need confirmation ends it with FAIL. */
    public static TaxonAdd attemptAddWithoutConfirmations(TaxonService taxonService, GenusService genusService, Taxon toAdd) {
        TaxonAdd process = new TaxonAdd(taxonService, genusService, toAdd, false);
        // Keeps calling go while the process reports ready; with confirm false no stage waits for
        // an answer.
        while (process.isReady()) {
            process.go();
        }
        return process;
    }

    /** ID of the added taxon, 0 until it is stored. */
    public int getSpecID() {
        return specID;
    }

    private void ask(String message) {
        if (confirm) {
            askUser(message);
        } else {
            // The question becomes the failure message, so a caller without confirmations learns
            // what would have been asked.
            finish(ResultType.FAIL, message);
        }
    }

    @Override
    protected void runStage(int stage, ProcessMessage.Response lastResponse) {
        switch (stage) {
            case 0: {
                if (toAdd.getGenus() == null || toAdd.getGenus().getGenusName().isBlank()) {
                    finish(ResultType.FAIL, "The taxon has no genus name.");
                    return;
                }
                if (toAdd.getGenus().getCategory() == null) {
                    finish(ResultType.FAIL, "The taxon has no category.");
                    return;
                }
                // LOOKUP compares case-insensitive exact names, the category mnemonic when set and
                // all eight qualifier slots, so a stored taxon differing only by a qualifier is no
                // duplicate.
                if (!taxonService.findMatchingTaxa(toAdd, null, SearchMode.LOOKUP).isEmpty()) {
                    finish(ResultType.FAIL, "The taxon " + toAdd.toString(false, false, true) + " is already in the dictionary.");
                    return;
                }
                Genus g = toAdd.getGenus();
                // Only a genus with no ID and no match in its own category is checked. A copy with
                // the category cleared is looked up to find it elsewhere; e.g. stored in
                // categories A and B, the question lists A, B.
                if (g.getGenID() <= 0 && genusService.findMatchingGenera(g, SearchMode.LOOKUP).isEmpty()) {
                    Genus anyCategory = Genus.copy(g);
                    anyCategory.setCategory(null);
                    List<Genus> others = genusService.findMatchingGenera(anyCategory, SearchMode.LOOKUP);
                    if (!others.isEmpty()) {
                        ask("The genus " + g + " is stored in category "
                                + others.stream().map(Genus::getCategoryMnemonic).distinct().collect(Collectors.joining(", "))
                                + " only. Add it to category " + g.getCategoryMnemonic() + "?");
                        return;
                    }
                }
                return;
            }
            case 1: {
                // A genus-only taxon skips the similar-name check.
                if (toAdd.getSpecies().isEmpty()) {
                    return;
                }
                // SOUNDEX ignores qualifiers, so a taxon differing from a stored one only by
                // qualifier passes stage 0 but is listed here; at most 10 are shown.
                List<Taxon> similar = taxonService.findMatchingTaxa(toAdd, null, SearchMode.SOUNDEX);
                if (!similar.isEmpty()) {
                    ask("Similar taxa are in the dictionary:\n"
                            + similar.stream().limit(10).map(t -> t.toString(false, false, true)).collect(Collectors.joining("\n"))
                            + "\nAdd " + toAdd.toString(false, false, true) + " anyway?");
                }
                return;
            }
            default: {
                // addTaxon also stores the genus when none matches, and returns the stored copy
                // whose ID is kept.
                Taxon stored = taxonService.addTaxon(toAdd);
                specID = stored.getSpecID();
                finish(ResultType.SUCCESS, "Added " + stored.toString(false, false, true));
            }
        }
    }
}
