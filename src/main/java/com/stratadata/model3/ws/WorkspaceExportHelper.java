package com.stratadata.model3.ws;

import com.stratadata.model3.image.ImageRecord;
import com.stratadata.model3.image.TaxonImageSet;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import model3.SBdb;
import model3.SynonymScheme;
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
    /**
     * Null means not decided yet. If still null when needed, it counts as no.
     */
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

    /**
     * Copies the taxa into the workspace, with the synonymy of scheme synSchID (when positive:
     * the scheme and each taxon's pointer to its preferred name, which is copied too) and, when
     * asked for, their type image sets.
     */
    public void fillTaxonList(List<Taxon> taxa, int synSchID) throws SQLException {
        // The callbacks run before any taxon is copied, so copy() sees their choice; a choice
        // counts only when set through the setters.
        if (copyTaxonTypeImages == null && requestTaxonImageOption != null) {
            requestTaxonImageOption.run();
        }
        if (copyReferencesAndNotes == null && requestReferencesAndNotesOption != null) {
            requestReferencesAndNotesOption.run();
        }
        // Database specID to workspace copy; preferred names added below reuse these copies.
        Map<Integer, Taxon> copies = new LinkedHashMap<>();
        for (Taxon t : taxa) {
            copies.put(t.getSpecID(), copy(t));
        }
        // A synSchID of zero or less copies no synonymy.
        SynonymScheme scheme = synSchID > 0 ? db.getSynSch(synSchID) : null;
        if (scheme != null) {
            int wsSchID;
            // The workspace gives the scheme its own generated ID, used for every synonym added
            // below.
            try (PreparedStatement ps = ws.getTaxaConnection().prepareStatement("INSERT INTO " + ws.DBTableName("SYNSCH")
                    + " (name, descr) VALUES (?,?)", Statement.RETURN_GENERATED_KEYS)) {
                ps.setString(1, scheme.getName());
                ps.setString(2, scheme.getDescr());
                ps.executeUpdate();
                try (ResultSet rs = ps.getGeneratedKeys()) {
                    rs.next();
                    wsSchID = rs.getInt(1);
                }
            }
            for (Taxon t : taxa) {
                int pref = db.getSynonymService().getPreferredID(synSchID, t.getSpecID());
                // No link when there is no preferred ID, when the taxon is its own preferred name,
                // or when the preferred taxon is not in the database.
                if (pref > 0 && pref != t.getSpecID() && db.getTaxon(pref) != null) {
                    // A preferred taxon outside the list is copied once and shared by all its
                    // synonyms.
                    if (!copies.containsKey(pref)) {
                        copies.put(pref, copy(db.getTaxon(pref)));
                    }
                    // Uses workspace specIDs, not database ones.
                    ws.getSynonymService().addSynonym(wsSchID, copies.get(t.getSpecID()).getSpecID(), copies.get(pref).getSpecID());
                }
            }
        }
        if (Boolean.TRUE.equals(copyTaxonTypeImages)) {
            for (Taxon t : taxa) {
                int setID = db.getTaxonImageService().getTypeImageSetID(t.getSpecID());
                if (setID > 0) {
                    // Keyed by identity because new records with the same caption and path could
                    // be equal and collide in a hash map.
                    Map<ImageRecord, ImageRecord> from = new IdentityHashMap<>();
                    List<ImageRecord> records = new ArrayList<>();
                    for (ImageRecord r : db.getImageRecordService().getImageRecords(setID)) {
                        // ID 0 so the workspace gives each record its own.
                        ImageRecord n = new ImageRecord(0, r.caption(), r.picPath());
                        from.put(n, r);
                        records.add(n);
                    }
                    // Image data is loaded from the database record each new record was made from.
                    int wsSetID = ws.getImageRecordService().storeImageSet(0, records, r -> db.getImageLoader().loadImageData(from.get(r)));
                    int wsSpecID = copies.get(t.getSpecID()).getSpecID();
                    ws.getTaxonImageService().addTaxonImageSet(wsSpecID, new TaxonImageSet(wsSetID, wsSpecID, true));
                }
            }
        }
    }

    /** The workspace copy of taxon t, without its references and notes unless they are asked for. */
    private Taxon copy(Taxon t) {
        Taxon copy = t.getTaxonCopy();
        // Null and false both leave the reference and notes empty.
        if (!Boolean.TRUE.equals(copyReferencesAndNotes)) {
            copy.setReference("");
            copy.setNotes("");
        }
        // The returned taxon carries the workspace specID.
        return ws.getTaxonService().addTaxon(copy);
    }
}
