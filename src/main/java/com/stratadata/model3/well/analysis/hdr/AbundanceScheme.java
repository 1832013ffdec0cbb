package com.stratadata.model3.well.analysis.hdr;

import java.util.List;
import java.util.Optional;

/**
 * A scheme of subjective abundance classes (ABNSCHME, entries in ABNSCHMBR), each with a name,
 * an abbreviation recorded on occurrences, the lowest count it stands for and the count it is
 * given in totals.
 */
public interface AbundanceScheme {

    /** One abundance class. */
    record AbundanceSchemeEntry(String entryName, String abr, int lowBound, int outputVal) {
    }

    int getAbnSchID();

    String getName();

    List<AbundanceSchemeEntry> getEntries();

    default int getEntryCount() {
        return getEntries().size();
    }

    default AbundanceSchemeEntry getEntry(int i) {
        return getEntries().get(i);
    }

    /** Index of the entry with abbreviation abr (any case), or -1. */
    default int getIndex(String abr) {
        List<AbundanceSchemeEntry> entries = getEntries();
        for (int i = 0; i < entries.size(); i++) {
            // Only the argument is trimmed, and a null argument is taken as empty; the first entry
            // whose abbreviation matches ignoring case wins.
            if (entries.get(i).abr().equalsIgnoreCase(abr == null ? "" : abr.trim())) {
                return i;
            }
        }
        return -1;
    }

    default Optional<AbundanceSchemeEntry> findEntryByName(String name) {
        return getEntries().stream().filter(e -> e.entryName().equals(name)).findFirst();
    }

    default Optional<AbundanceSchemeEntry> findEntryBySubjAbund(String abr) {
        int i = getIndex(abr);
        return i < 0 ? Optional.empty() : Optional.of(getEntry(i));
    }

    /** The count an abbreviation stands for in totals; 0 when not in the scheme. */
    default int getCountBySubjAbund(String abr) {
        // outputVal is the count used in totals, not lowBound; an unknown or null abbreviation
        // adds 0.
        return findEntryBySubjAbund(abr).map(AbundanceSchemeEntry::outputVal).orElse(0);
    }

    /** Abbreviation of the class holding count: the entry with the highest low bound not above it; "" if none. */
    default String getSubjAbundByCount(int count) {
        AbundanceSchemeEntry best = null;
        for (AbundanceSchemeEntry e : getEntries()) {
            // Entries need not be sorted. Since the comparison is strict, the first listed of
            // equal low bounds is kept. Example: bounds 1, 5 and 20 with count 7 give the entry at
            // 5, and count 0 gives "".
            if (e.lowBound() <= count && (best == null || e.lowBound() > best.lowBound())) {
                best = e;
            }
        }
        return best == null ? "" : best.abr();
    }

    /** Whether a class above abr exists, so that abr can be stepped up. */
    default boolean canIncrementSubjAbund(String abr) {
        int i = getIndex(abr);
        // An abbreviation not in the scheme can step up to any entry, so the only question is
        // whether entries exist.
        if (i < 0) {
            return !getEntries().isEmpty();
        }
        int low = getEntry(i).lowBound();
        // Compares low bounds rather than list positions, so the answer holds for unsorted entries
        // too.
        return getEntries().stream().anyMatch(e -> e.lowBound() > low);
    }
}
