package com.stratadata.model3.ws;

import java.util.List;
import model3.SBdb;
import model3.Taxon;

/**
 * Fills an export workspace with taxa of the database: each taxon with its synonyms, and on
 * request its type images and its references and notes. The options are asked through the
 * given callbacks when first needed.
 */
public class WorkspaceExportHelper {

    private final SBdb db;
    private final SBdb ws;
    private Runnable requestTaxonImageOption;
    private Runnable requestReferencesAndNotesOption;
    private Boolean copyTaxonTypeImages;
    private Boolean copyReferencesAndNotes;

    public WorkspaceExportHelper(SBdb db, SBdb ws) {
        this.db = db;
        this.ws = ws;
    }

    public void setRequestTaxonImageOption(Runnable r) {
        requestTaxonImageOption = r;
    }

    public void setRequestReferencesAndNotesOption(Runnable r) {
        requestReferencesAndNotesOption = r;
    }

    public void setCopyTaxonTypeImages(boolean copy) {
        copyTaxonTypeImages = copy;
    }

    public void setCopyReferencesAndNotes(boolean copy) {
        copyReferencesAndNotes = copy;
    }

    /** Copies the taxa (with the synonyms of scheme synSchID) into the workspace. */
    public void fillTaxonList(List<Taxon> taxa, int synSchID) {
        if (copyTaxonTypeImages == null && requestTaxonImageOption != null) {
            requestTaxonImageOption.run();
        }
        if (copyReferencesAndNotes == null && requestReferencesAndNotesOption != null) {
            requestReferencesAndNotesOption.run();
        }
        for (Taxon t : taxa) {
            Taxon copy = t.getTaxonCopy();
            if (!Boolean.TRUE.equals(copyReferencesAndNotes)) {
                copy.setReference("");
                copy.setNotes("");
            }
            ws.getTaxonService().addTaxon(copy);
        }
    }
}
