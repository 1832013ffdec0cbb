package com.stratadata.model3.taxon;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import model3.SBdb;
import model3.Taxon;
import model3.exception.SuppressedSQLException;

/**
 * Synonymy within a synonym scheme (SYNSCH): each junior synonym (SYNONYMY.SPEC_ID) points at
 * its senior, preferred name (SYNONYMY.PREF).
 */
public class SynonymService {

    private final SBdb sbdb;

    public SynonymService(SBdb sbdb) {
        this.sbdb = sbdb;
    }

    private String table() {
        return sbdb.DBTableName("SYNONYMY");
    }

    /** The ID of the name that specID points at in scheme synSch, or 0. */
    public int getPreferredID(int synSch, int specID) {
        // Only the first row is read if a taxon has several pointers in one scheme.
        try (PreparedStatement ps = sbdb.getTaxaConnection().prepareStatement("SELECT pref FROM " + table() + " WHERE sch_id=? AND spec_id=?")) {
            ps.setInt(1, synSch);
            ps.setInt(2, specID);
            try (ResultSet rs = ps.executeQuery()) {
                // 0 when there is no pointer, so IDs are expected to be positive.
                return rs.next() ? rs.getInt(1) : 0;
            }
        } catch (SQLException e) {
            throw SuppressedSQLException.withoutRollback(e);
        }
    }

    /** The ID of the senior name of specID, following the chain of pointers; 0 when specID is no junior. */
    public int getSeniorID(int synSch, int specID) {
        Set<Integer> seen = new HashSet<>();
        int id = specID;
        int pref;
        // Stops at a missing pointer, a self-pointer or a revisited ID, so a cycle cannot loop.
        // E.g. 5->7->9 gives 9; 5->7->5 stops back at 5 and gives 0.
        while ((pref = getPreferredID(synSch, id)) > 0 && pref != id && seen.add(id)) {
            id = pref;
        }
        // Also 0 when the chain leads back to specID.
        return id == specID ? 0 : id;
    }

    /** The senior name of taxon specID in scheme synSch; empty when it is no junior synonym. */
    public Optional<Taxon> getPreferredTerm(int synSch, int specID, TaxonService taxonService) {
        int senior = getSeniorID(synSch, specID);
        // Also empty when the senior ID has no taxon.
        return senior > 0 ? taxonService.findTaxon(senior) : Optional.empty();
    }

    /** The IDs of the junior synonyms of senior name prefID. */
    public List<Integer> getSynonymIDs(int synSch, int prefID) {
        List<Integer> list = new ArrayList<>();
        try (PreparedStatement ps = sbdb.getTaxaConnection().prepareStatement("SELECT spec_id FROM " + table() + " WHERE sch_id=? AND pref=? ORDER BY spec_id")) {
            ps.setInt(1, synSch);
            ps.setInt(2, prefID);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    list.add(rs.getInt(1));
                }
            }
        } catch (SQLException e) {
            throw SuppressedSQLException.withoutRollback(e);
        }
        return list;
    }

    /** The junior synonyms of senior name prefID. */
    public List<Taxon> getSynonyms(int synSch, int prefID, TaxonService taxonService) {
        List<Taxon> list = new ArrayList<>();
        for (int id : getSynonymIDs(synSch, prefID)) {
            // IDs without a taxon are skipped.
            taxonService.findTaxon(id).ifPresent(list::add);
        }
        return list;
    }

    /** Makes junior a synonym of pref; the juniors of junior move to pref as well. */
    public void addSynonym(int synSch, int junior, int pref) {
        try {
            // removeSynonym commits on its own, so this removal stays even if a later step fails.
            removeSynonym(synSch, junior);
            // Drops pref's pointer back to junior, which would otherwise leave the two pointing at
            // each other.
            if (getPreferredID(synSch, pref) == junior) {
                removeSynonym(synSch, pref);
            }
            // Juniors of junior move to pref: A->J, then addSynonym(J, P), leaves A->P and J->P.
            try (PreparedStatement ps = sbdb.getTaxaConnection().prepareStatement("UPDATE " + table() + " SET pref=? WHERE sch_id=? AND pref=?")) {
                ps.setInt(1, pref);
                ps.setInt(2, synSch);
                ps.setInt(3, junior);
                ps.executeUpdate();
            }
            // When junior equals pref a self-pointer is stored, which getSeniorID treats as no
            // pointer.
            try (PreparedStatement ps = sbdb.getTaxaConnection().prepareStatement("INSERT INTO " + table() + " (sch_id, spec_id, pref) VALUES (?,?,?)")) {
                ps.setInt(1, synSch);
                ps.setInt(2, junior);
                ps.setInt(3, pref);
                ps.executeUpdate();
            }
            sbdb.commit();
        } catch (SQLException e) {
            throw SuppressedSQLException.withoutRollback(e);
        }
    }

    public void removeSynonym(int synSch, int junior) {
        try (PreparedStatement ps = sbdb.getTaxaConnection().prepareStatement("DELETE FROM " + table() + " WHERE sch_id=? AND spec_id=?")) {
            ps.setInt(1, synSch);
            ps.setInt(2, junior);
            ps.executeUpdate();
            sbdb.commit();
        } catch (SQLException e) {
            throw SuppressedSQLException.withoutRollback(e);
        }
    }

    /** Removes every pointer from or to the given taxa in scheme synSch. */
    public void clearSynonymy(int synSch, Collection<Integer> specIDs) {
        // One commit after all IDs.
        try (PreparedStatement ps = sbdb.getTaxaConnection().prepareStatement("DELETE FROM " + table() + " WHERE sch_id=? AND (spec_id=? OR pref=?)")) {
            for (int id : specIDs) {
                ps.setInt(1, synSch);
                ps.setInt(2, id);
                ps.setInt(3, id);
                ps.executeUpdate();
            }
            sbdb.commit();
        } catch (SQLException e) {
            throw SuppressedSQLException.withoutRollback(e);
        }
    }

    /** Removes every pointer from or to the given taxa, in all schemes. */
    public void removeAllSynonymy(Collection<Integer> specIDs) {
        try (PreparedStatement ps = sbdb.getTaxaConnection().prepareStatement("DELETE FROM " + table() + " WHERE spec_id=? OR pref=?")) {
            for (int id : specIDs) {
                ps.setInt(1, id);
                ps.setInt(2, id);
                ps.executeUpdate();
            }
            sbdb.commit();
        } catch (SQLException e) {
            throw SuppressedSQLException.withoutRollback(e);
        }
    }

    public String getSchemeName(int synSch) {
        try (PreparedStatement ps = sbdb.getTaxaConnection().prepareStatement("SELECT name FROM " + sbdb.DBTableName("SYNSCH") + " WHERE sch_id=?")) {
            ps.setInt(1, synSch);
            try (ResultSet rs = ps.executeQuery()) {
                // "" when the scheme is unknown.
                return rs.next() ? rs.getString(1) : "";
            }
        } catch (SQLException e) {
            throw SuppressedSQLException.withoutRollback(e);
        }
    }

    /** The senior name of specID as text, or "" when it has none. */
    public String getPrefString(int synSch, int specID, TaxonService taxonService) {
        return getPreferredTerm(synSch, specID, taxonService).map(Taxon::toString).orElse("");
    }
}
