/*
 * Genus holds a genus's names, category, four qualifier slots, colour and an optional link to
 * another genus. The static copy helpers build detached copies whose qualifiers are copied too.
 * Content comparison (equivalent, isFuncEquivalent, compareTo) looks at names, category and
 * qualifiers, while equals and hashCode use only a positive ID. The setters never call listeners,
 * so a caller that changes a genus must call one of the notify methods for registered listeners to
 * hear of it.
 */
package com.stratadata.model3.taxon;

import java.awt.Color;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import model3.taxa.GenusListener;
import util.SortEntry;

/**
 * A genus (row of GENUS): name, sub-genus, category, the qualifiers of slots 0-3 (genus q1/q2,
 * sub-genus q1/q2) and a display colour. In a workspace a genus may be linked to the genus of
 * the database it is matched to.
 */
public class Genus implements SortEntry, Comparable<Genus> {

    /**
     * Stays 0 until an ID is set; equals and hashCode treat a non-positive ID as not yet stored.
     */
    private int genID;
    /**
     * The constructor and setters turn null into "", so equivalent, compareTo and toNameString
     * call string methods on the names without null checks.
     */
    private String genusName = "";
    private String subGenus = "";
    private Category category;
    /**
     * Slot i starts as an empty Qualifier with index i; setQualifier swaps a null argument for a
     * fresh empty one, so the entries are never null.
     */
    private final Qualifier[] quals = {new Qualifier(0), new Qualifier(1), new Qualifier(2), new Qualifier(3)};
    private Color colour;
    /**
     * Not copied by copy or copyFields and not used in any comparison.
     */
    private Genus link;
    /**
     * A copy-on-write list lets a listener register or remove itself while a notify loop runs;
     * that loop keeps iterating over the list as it was when it started.
     */
    private final List<GenusListener> listeners = new CopyOnWriteArrayList<>();

    public Genus() {
    }

    /** A genus with only its ID, to be filled. */
    public Genus(int genID) {
        this.genID = genID;
    }

    public Genus(int genID, String genusName, String subGenus, Category category) {
        this.genID = genID;
        this.genusName = genusName == null ? "" : genusName;
        this.subGenus = subGenus == null ? "" : subGenus;
        this.category = category;
    }

    /** A copy holding the same values (ID included) and no listeners or link. */
    public static Genus copy(Genus g) {
        if (g == null) {
            return null;
        }
        // Starts from a blank genus, so the copy gets no listeners or link.
        Genus c = new Genus();
        c.genID = g.genID;
        copyFields(g, c);
        return c;
    }

    /** Copies name, sub-genus, category, qualifiers and colour of from into to. */
    public static void copyFields(Genus from, Genus to) {
        to.genusName = from.genusName;
        to.subGenus = from.subGenus;
        to.category = from.category;
        // Each qualifier is copied, so changing a qualifier of the copy leaves the source
        // unchanged.
        for (int i = 0; i < 4; i++) {
            to.quals[i] = from.quals[i].copy();
        }
        to.colour = from.colour;
    }

    public Genus getGenusCopy() {
        return copy(this);
    }

    /** First letter upper case, the rest lower case. */
    public static String toGenusCase(String s) {
        if (s == null || s.isEmpty()) {
            return s;
        }
        // For example "oLENUS" becomes "Olenus".
        return s.substring(0, 1).toUpperCase() + s.substring(1).toLowerCase();
    }

    public int getGenID() {
        return genID;
    }

    public void setGenID(int genID) {
        this.genID = genID;
    }

    public String getGenusName() {
        return genusName;
    }

    public void setGenusName(String genusName) {
        this.genusName = genusName == null ? "" : genusName;
    }

    /** The genus name (as getGenusName). */
    public String getGenus() {
        return genusName;
    }

    public String getSubGenus() {
        return subGenus;
    }

    public void setSubGenus(String subGenus) {
        this.subGenus = subGenus == null ? "" : subGenus;
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public String getCategoryMnemonic() {
        return category == null ? "" : category.getMnemonic();
    }

    /** Qualifier of slot i, 0-3 (the slot index modulo 4 is taken, so 0-7 numbering also works). */
    public Qualifier getQualifier(int i) {
        // Because of the modulo, slot 5 maps to 1; i must not be negative, because Java's % keeps
        // the sign.
        return quals[i % 4];
    }

    public void setQualifier(int i, Qualifier q) {
        quals[i % 4] = q == null ? new Qualifier(i % 4) : q;
    }

    public Qualifier getQ1() {
        return quals[0];
    }

    public Qualifier getQ2() {
        return quals[1];
    }

    public Qualifier getQ3() {
        return quals[2];
    }

    public Qualifier getQ4() {
        return quals[3];
    }

    public Color getColour() {
        return colour;
    }

    public void setColour(Color colour) {
        this.colour = colour;
    }

    public Genus getLink() {
        return link;
    }

    public void setLink(Genus link) {
        this.link = link;
    }

    /**
     * Same name, sub-genus and qualifiers, and, when withCategory, the same category.
     */
    public boolean equivalent(Genus g, boolean withCategory) {
        if (g == null) {
            return false;
        }
        // Mnemonics compare case-sensitively and a missing category counts as "", whereas the
        // names below compare ignoring case.
        if (withCategory && !Objects.equals(getCategoryMnemonic(), g.getCategoryMnemonic())) {
            return false;
        }
        if (!genusName.equalsIgnoreCase(g.genusName) || !subGenus.equalsIgnoreCase(g.subGenus)) {
            return false;
        }
        for (int i = 0; i < 4; i++) {
            // Qualifier.equals compares only the sets held, not the slot index.
            if (!quals[i].equals(g.quals[i])) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String getSortEntry() {
        // Category "SP", genus "Olenus" and no sub-genus give "SP OLENUS " (trailing space kept).
        return (getCategoryMnemonic() + " " + genusName + " " + subGenus).toUpperCase();
    }

    @Override
    public boolean isFuncEquivalent(SortEntry e) {
        return e instanceof Genus g && equivalent(g, true);
    }

    public void registerListener(GenusListener l) {
        // The check stops a listener from being added twice and then called twice on each notify.
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public void deleteListener(GenusListener l) {
        listeners.remove(l);
    }

    public void notifyListeners() {
        for (GenusListener l : listeners) {
            l.onGenusDetailsUpdated(this);
        }
    }

    public void notifySpeciesListUpdated(Collection<Integer> added, Collection<Integer> removed) {
        for (GenusListener l : listeners) {
            l.onGenusSpeciesListUpdated(this, added, removed);
        }
    }

    public void notifyDelete() {
        for (GenusListener l : listeners) {
            l.onGenusDelete(this);
        }
    }

    /** The genus as written in a taxon name: qualifiers, genus, (qualifiers sub-genus). */
    String toNameString() {
        StringBuilder sb = new StringBuilder();
        append(sb, quals[0].toString());
        append(sb, genusName);
        append(sb, quals[1].toString());
        // An empty sub-genus drops the bracket together with qualifier slots 2 and 3; genus
        // "Olenus" with sub-genus "Agnostus" and no qualifiers gives "Olenus (Agnostus)".
        if (!subGenus.isEmpty()) {
            StringBuilder sub = new StringBuilder();
            append(sub, quals[2].toString());
            append(sub, subGenus);
            append(sub, quals[3].toString());
            append(sb, "(" + sub + ")");
        }
        return sb.toString();
    }

    static void append(StringBuilder sb, String s) {
        // Skipping empty parts keeps exactly one space between the words written.
        if (s != null && !s.isEmpty()) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(s);
        }
    }

    public String toString(boolean showCategory) {
        String s = toNameString();
        // The mnemonic is prefixed only when a category is set and its mnemonic is not empty.
        return showCategory && category != null && !getCategoryMnemonic().isEmpty() ? getCategoryMnemonic() + " " + s : s;
    }

    @Override
    public String toString() {
        return toString(false);
    }

    /** Orders genera by category, genus and sub-genus name. */
    @Override
    public int compareTo(Genus o) {
        // Qualifiers and ID are not compared, so two genera that differ only in those compare as
        // 0.
        int c = String.CASE_INSENSITIVE_ORDER.compare(getCategoryMnemonic(), o.getCategoryMnemonic());
        if (c == 0) {
            c = String.CASE_INSENSITIVE_ORDER.compare(genusName, o.genusName);
        }
        return c != 0 ? c : String.CASE_INSENSITIVE_ORDER.compare(subGenus, o.subGenus);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Requiring genID > 0 means two unsaved genera (ID 0) are equal only when they are the
        // same object.
        return o instanceof Genus g && genID > 0 && g.genID == genID;
    }

    @Override
    public int hashCode() {
        // Matches equals: stored genera hash by ID, unsaved ones by object identity.
        return genID > 0 ? genID : System.identityHashCode(this);
    }
}
