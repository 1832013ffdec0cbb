package com.stratadata.model3.taxon;

import java.util.EnumSet;
import java.util.stream.Collectors;

/**
 * The qualifiers of one name slot (0-7, see TaxonQual). CF and AFF exclude each other.
 */
public class Qualifier {

    /**
     * Fixed per object; through useAt it decides which qualifiers addQual takes.
     */
    private final int index;
    private final EnumSet<TaxonQual> quals = EnumSet.noneOf(TaxonQual.class);

    public Qualifier(int index) {
        this.index = index;
    }

    public Qualifier(int index, TaxonQual qual) {
        this(index);
        addQual(qual);
    }

    public int getIndex() {
        return index;
    }

    /** Adds qual when the slot allows it; false when refused. */
    public boolean addQual(TaxonQual qual) {
        // Refused when the slot does not allow qual.
        if (qual == null || !qual.useAt(index)) {
            return false;
        }
        if ((qual == TaxonQual.CF && quals.contains(TaxonQual.AFF))
                || (qual == TaxonQual.AFF && quals.contains(TaxonQual.CF))) {
            return false;
        }
        // Also false when qual is already held.
        return quals.add(qual);
    }

    public boolean hasQual(TaxonQual qual) {
        return quals.contains(qual);
    }

    public boolean hasQuals() {
        return !quals.isEmpty();
    }

    /** The one qualifier held, or null when there are none or several. */
    public TaxonQual getSingle() {
        return quals.size() == 1 ? quals.iterator().next() : null;
    }

    public Qualifier copy() {
        Qualifier q = new Qualifier(index);
        // A new set, so the copy changes independently.
        q.quals.addAll(quals);
        return q;
    }

    /** Stored form, e.g. "CF,Q"; empty when no qualifier. */
    public String encode() {
        // EnumSet iterates in declaration order, so equal sets always encode alike.
        return quals.stream().map(Enum::name).collect(Collectors.joining(","));
    }

    public static Qualifier decode(int index, String s) {
        Qualifier q = new Qualifier(index);
        if (s != null) {
            for (String tok : s.split(",")) {
                if (!tok.isBlank()) {
                    // Goes round addQual: neither the slot nor the CF/AFF rule is checked. Tokens
                    // are trimmed; one that is no TaxonQual name makes valueOf throw
                    // IllegalArgumentException.
                    q.quals.add(TaxonQual.valueOf(tok.trim()));
                }
            }
        }
        return q;
    }

    @Override
    public boolean equals(Object o) {
        // The index is ignored: the same qualifiers at different slots are equal.
        return o instanceof Qualifier other && other.quals.equals(quals);
    }

    @Override
    public int hashCode() {
        return quals.hashCode();
    }

    @Override
    public String toString() {
        return quals.stream().map(TaxonQual::toString).collect(Collectors.joining(" "));
    }
}
