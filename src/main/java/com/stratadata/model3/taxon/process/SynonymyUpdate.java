package com.stratadata.model3.taxon.process;

import com.stratadata.model3.taxon.SynonymService;
import com.stratadata.model3.taxon.TaxonService;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import model3.Taxon;

/**
 * An edit of the synonymy of one taxon in one synonym scheme: a preferred (senior) name and its
 * junior synonyms. Changes are kept here and written by commitUpdate only.
 */
public class SynonymyUpdate {

    /** A synonym that cannot be added. */
    public static class SynUpdateException extends Exception {
        public SynUpdateException(String message) {
            super(message);
        }
    }

    private final SynonymService synonymService;
    private final TaxonService taxonService;
    private final Taxon subjectTaxon;
    private final Predicate<String> confirm;
    private int synSchID;
    private Taxon preferredTerm;
    private final List<Taxon> synonyms = new ArrayList<>();
    /** Taxa whose stored synonymy the commit replaces. */
    private final Set<Integer> original = new HashSet<>();

    public SynonymyUpdate(SynonymService synonymService, TaxonService taxonService, Taxon subjectTaxon, int synSchID,
            Predicate<String> confirm) {
        this.synonymService = synonymService;
        this.taxonService = taxonService;
        this.subjectTaxon = subjectTaxon;
        this.confirm = confirm;
        setSynSchID(synSchID);
    }

    /** Switches to scheme synSchID and reloads the stored synonymy of the subject there. */
    public final void setSynSchID(int synSchID) {
        this.synSchID = synSchID;
        preferredTerm = null;
        synonyms.clear();
        original.clear();
        int subject = subjectTaxon.getSpecID();
        // A senior ID above 0 means the subject is a junior synonym. If the subject has no senior
        // but has synonyms, it is itself the preferred term. Otherwise there is no synonymy and
        // the preferred term stays null.
        int senior = synonymService.getSeniorID(synSchID, subject);
        if (senior > 0) {
            // If the senior taxon cannot be found, the preferred term stays null and no synonyms
            // are loaded.
            preferredTerm = taxonService.findTaxon(senior).orElse(null);
        } else if (!synonymService.getSynonymIDs(synSchID, subject).isEmpty()) {
            preferredTerm = subjectTaxon;
        }
        if (preferredTerm != null) {
            synonyms.addAll(synonymService.getSynonyms(synSchID, preferredTerm.getSpecID(), taxonService));
            // original records every taxon stored in the synonymy, so that commitUpdate clears
            // their links even after they are removed here.
            original.add(preferredTerm.getSpecID());
            synonyms.forEach(t -> original.add(t.getSpecID()));
        }
    }

    public int getSynSchID() {
        return synSchID;
    }

    public Taxon getSubjectTaxon() {
        return subjectTaxon;
    }

    public Taxon getPreferredTerm() {
        return preferredTerm;
    }

    public List<Taxon> getSynonyms() {
        // A copy is returned, so callers cannot change the held list.
        return new ArrayList<>(synonyms);
    }

    private boolean holds(int specID) {
        return synonyms.stream().anyMatch(t -> t.getSpecID() == specID);
    }

    /**
     * Adds t as junior synonym of the preferred term (the subject becomes the preferred term when
     * there is none yet). Refused for the preferred term itself, a synonym already listed, or a
     * taxon in another synonymy of the scheme.
     */
    public void addSynonym(Taxon t) throws SynUpdateException {
        if (preferredTerm == null) {
            if (t.getSpecID() == subjectTaxon.getSpecID()) {
                throw new SynUpdateException(t + " cannot be a synonym of itself.");
            }
            preferredTerm = subjectTaxon;
        }
        if (t.getSpecID() == preferredTerm.getSpecID()) {
            throw new SynUpdateException(t + " is the preferred term.");
        }
        if (holds(t.getSpecID())) {
            throw new SynUpdateException(t + " is already a synonym.");
        }
        // Taxa of the synonymy as loaded skip this check. For example, a synonym removed and then
        // added again is not refused.
        if (!original.contains(t.getSpecID())) {
            int senior = synonymService.getSeniorID(synSchID, t.getSpecID());
            if (senior > 0 || !synonymService.getSynonymIDs(synSchID, t.getSpecID()).isEmpty()) {
                throw new SynUpdateException(t + " is already in another synonymy of this scheme.");
            }
        }
        synonyms.add(t);
    }

    public void removeSynonym(int specID) {
        synonyms.removeIf(t -> t.getSpecID() == specID);
    }

    /** Makes t the preferred term; the former preferred term becomes a junior synonym. */
    public void swapPreferredTermWithSynonym(Taxon t) {
        if (preferredTerm == null || !holds(t.getSpecID())) {
            return;
        }
        removeSynonym(t.getSpecID());
        // The former preferred term takes t's place among the synonyms, at the end of the list.
        synonyms.add(preferredTerm);
        preferredTerm = t;
    }

    /**
     * Makes t the preferred term of the subject, which becomes one of its junior synonyms; the
     * synonyms t already has stay with it.
     */
    public void setPreferredTerm(Taxon t) {
        removeSynonym(t.getSpecID());
        // For a taxon outside this synonymy, its stored juniors are merged in and recorded as
        // original, so the commit clears their old links.
        if (!original.contains(t.getSpecID())) {
            for (Taxon j : synonymService.getSynonyms(synSchID, t.getSpecID(), taxonService)) {
                if (!holds(j.getSpecID())) {
                    synonyms.add(j);
                }
                original.add(j.getSpecID());
            }
            original.add(t.getSpecID());
        }
        if (preferredTerm != null && preferredTerm.getSpecID() != t.getSpecID()) {
            synonyms.add(preferredTerm);
        }
        preferredTerm = t;
        // The subject joins the synonyms unless it is t itself or is already listed.
        if (t.getSpecID() != subjectTaxon.getSpecID() && !holds(subjectTaxon.getSpecID())) {
            synonyms.add(subjectTaxon);
        }
    }

    /** Drops the whole synonymy, once confirmed. */
    public void clearSynonymyWithConfirm() {
        // A null confirm clears without asking. original is kept, so a later commit removes the
        // stored links.
        if (confirm == null || confirm.test("Remove the preferred term and all synonyms of this synonymy?")) {
            preferredTerm = null;
            synonyms.clear();
        }
    }

    /** Replaces the stored synonymy by the one held here. */
    public void commitUpdate() {
        // The clear covers both the stored taxa and the current ones. Taxa removed here lose their
        // links, and added ones start with none.
        Set<Integer> touched = new HashSet<>(original);
        if (preferredTerm != null) {
            touched.add(preferredTerm.getSpecID());
        }
        synonyms.forEach(t -> touched.add(t.getSpecID()));
        synonymService.clearSynonymy(synSchID, touched);
        // With no preferred term, the commit only clears.
        if (preferredTerm != null) {
            for (Taxon t : synonyms) {
                synonymService.addSynonym(synSchID, t.getSpecID(), preferredTerm.getSpecID());
            }
        }
        // The state just written becomes the original for any further commit.
        original.clear();
        original.addAll(touched);
    }
}
