/*
 * Holds a scheme's ID, name, optional audit record and an ordered, mutable list of entries, so the
 * interface's lookups always run on whatever the list holds at that moment. The list order is what
 * the service stores as each entry's sequence and reads back, so insert, remove and sort calls
 * decide the stored order.
 */
package com.stratadata.model3.well.analysis.hdr;

import com.stratadata.model3.audit.AuditImpl;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** An abundance scheme held in memory, as read from or to be written to the database. */
public class AbundanceSchemeImpl implements AbundanceScheme {

    private final int abnSchID;
    private String name = "";
    private final AuditImpl audit;
    /**
     * The list is owned here: constructors copy the given entries into it, but getEntries hands
     * out this same list, so changes made through it are seen by every lookup.
     */
    private final List<AbundanceSchemeEntry> entries = new ArrayList<>();

    public AbundanceSchemeImpl(int abnSchID) {
        this(abnSchID, null, List.of());
    }

    public AbundanceSchemeImpl(int abnSchID, AuditImpl audit, List<AbundanceSchemeEntry> entries) {
        this.abnSchID = abnSchID;
        this.audit = audit;
        this.entries.addAll(entries);
    }

    /** A copy of scheme, with its ID, name and entries. */
    public AbundanceSchemeImpl(AbundanceScheme scheme) {
        // The audit is not carried over; the copy gets null.
        this(scheme.getAbnSchID(), null, scheme.getEntries());
        this.name = scheme.getName();
    }

    @Override
    public int getAbnSchID() {
        return abnSchID;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public AuditImpl getAudit() {
        return audit;
    }

    @Override
    public List<AbundanceSchemeEntry> getEntries() {
        return entries;
    }

    public void setEntry(int i, AbundanceSchemeEntry e) {
        entries.set(i, e);
    }

    public void addEntry(AbundanceSchemeEntry e) {
        entries.add(e);
    }

    public void addEntries(List<AbundanceSchemeEntry> list) {
        entries.addAll(list);
    }

    public void insertEntry(int i, AbundanceSchemeEntry e) {
        entries.add(i, e);
    }

    public void removeEntry(int i) {
        entries.remove(i);
    }

    public void clearEntries() {
        entries.clear();
    }

    /** Orders the entries by their low bound. */
    public void sortEntries() {
        entries.sort(Comparator.comparingInt(AbundanceSchemeEntry::lowBound));
    }

    @Override
    public String toString() {
        return name;
    }
}
