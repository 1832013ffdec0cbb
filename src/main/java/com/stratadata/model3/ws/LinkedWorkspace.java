package com.stratadata.model3.ws;

import com.stratadata.model3.taxon.SearchMode;
import com.stratadata.model3.user.User;
import com.stratadata.model3.ws.reader.ParsedWorkspace;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import model3.SBdb;
import model3.Taxon;

/**
 * A workspace read from a file together with the database it is imported into, and the links
 * from the workspace's users and taxa (by ID) to the database's.
 */
public class LinkedWorkspace {

    public final SBdb sourceModel;
    public final SBdb targetModel;
    /**
     * Source ID to target ID. A key mapped to null and an absent key both count as unlinked.
     */
    private final Map<Integer, Integer> userLinks = new HashMap<>();
    private final Map<Integer, Integer> taxonLinks = new HashMap<>();

    public LinkedWorkspace(ParsedWorkspace parsed, SBdb target) {
        this.sourceModel = parsed.getWorkspace();
        this.targetModel = target;
    }

    // ------------------------------------------------------------------ users

    /** Links each unlinked workspace user to the database user of the same abbreviation. */
    public void matchUnmatchedUsers() {
        for (User u : sourceModel.getUserService().getAllUsers()) {
            // A link set to null makes the user eligible for matching again.
            if (userLinks.get(u.getUserID()) == null) {
                // Users with no database user of the same abbreviation stay unlinked.
                targetModel.getUserService().findUserByAbr(u.getAbr())
                        .ifPresent(t -> userLinks.put(u.getUserID(), t.getUserID()));
            }
        }
    }

    public boolean hasUnmatchedUsers() {
        for (User u : sourceModel.getUserService().getAllUsers()) {
            if (userLinks.get(u.getUserID()) == null) {
                return true;
            }
        }
        return false;
    }

    /** Adds the unlinked workspace users to the database and links them. */
    public void addUnmatchedUsers() throws util.SBException {
        for (User u : sourceModel.getUserService().getAllUsers()) {
            if (userLinks.get(u.getUserID()) == null) {
                userLinks.put(u.getUserID(), targetModel.getUserService().findOrAddUser(u.getAbr()).getUserID());
            }
        }
    }

    public Optional<User> getUserLink(User source) {
        Integer id = userLinks.get(source.getUserID());
        // A link to an ID the database no longer finds gives empty.
        return id == null ? Optional.empty() : targetModel.getUserService().findUserByID(id);
    }

    /** Links a workspace user to a database user (null unlinks). */
    public void setUserLink(int sourceID, Integer targetID) {
        userLinks.put(sourceID, targetID);
    }

    // ------------------------------------------------------------------ taxa

    /** Links each unlinked workspace taxon to the one database taxon of the same name. */
    public void matchUnmatchedTaxa(boolean ignoreCategory) {
        for (Taxon t : sourceModel.getTaxonService().getAllTaxa()) {
            if (taxonLinks.get(t.getSpecID()) != null) {
                continue;
            }
            List<Taxon> found = targetModel.getTaxonService().findMatchingTaxa(t, null, SearchMode.LOOKUP);
            // Unless ignoreCategory, a candidate must have the same category mnemonic.
            if (!ignoreCategory) {
                found.removeIf(f -> !f.getCatMnem().equals(t.getCatMnem()));
            }
            // No match or several matches leave the taxon unlinked, for a manual link.
            if (found.size() == 1) {
                taxonLinks.put(t.getSpecID(), found.get(0).getSpecID());
            }
        }
    }

    /**
     * Adds the unlinked workspace taxa to the database and links them; answers how many were
     * left out because their category is not in the database.
     */
    public int addUnmatchedTaxa() {
        int unknownCategory = 0;
        for (Taxon t : sourceModel.getTaxonService().getAllTaxa()) {
            if (taxonLinks.get(t.getSpecID()) != null) {
                continue;
            }
            // Taxa with an empty category are added without a category check.
            if (!t.getCatMnem().isEmpty()) {
                try {
                    if (targetModel.getCategory(t.getCatMnem()) == null) {
                        unknownCategory++;
                        continue;
                    }
                } catch (java.sql.SQLException e) {
                    unknownCategory++;
                    continue;
                }
            }
            Taxon added = targetModel.getTaxonService().addTaxon(t.getTaxonCopy());
            // Links to the ID of the added database copy.
            taxonLinks.put(t.getSpecID(), added.getSpecID());
        }
        return unknownCategory;
    }

    public Optional<Taxon> getTaxonLink(Taxon donor) {
        Integer id = taxonLinks.get(donor.getSpecID());
        return id == null ? Optional.empty() : targetModel.getTaxonService().findTaxon(id);
    }

    /** Links a workspace taxon to a database taxon (null unlinks). */
    public void setTaxonLink(int sourceSpecID, Integer targetSpecID) {
        taxonLinks.put(sourceSpecID, targetSpecID);
    }

    /** The workspace taxon's name as read from the file. */
    public String getDonorString(int specID) {
        return sourceModel.getDonorString(specID);
    }
}
