/*
 * Holds one taxon category: mnemonic, name, discipline and colour. Equality, hashing and order
 * depend only on the mnemonic; equals and hashCode compare it exactly while compareTo ignores
 * case, so "sp" and "SP" compare as 0 yet are not equal.
 */
package com.stratadata.model3.taxon;

import com.stratadata.model3.Discipline;
import java.awt.Color;
import java.util.Objects;

/**
 * A taxon category (row of CATEGORY), known by its mnemonic, e.g. "SP". Every genus is in one.
 */
public class Category implements Comparable<Category> {

    private String mnemonic;
    private String name;
    private Discipline discipline;
    private Color colour;

    public Category(String mnemonic) {
        this.mnemonic = mnemonic;
    }

    public Category(String mnemonic, Discipline discipline, String name, Color colour) {
        this.mnemonic = mnemonic;
        this.discipline = discipline;
        this.name = name;
        this.colour = colour;
    }

    /**
     * Null gives null; the copy shares the discipline and colour references.
     */
    public static Category copy(Category c) {
        if (c == null) {
            return null;
        }
        return new Category(c.mnemonic, c.discipline, c.name, c.colour);
    }

    public String getMnemonic() {
        return mnemonic;
    }

    /**
     * Returns the same value as getMnemonic.
     */
    public String getMnem() {
        return mnemonic;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Discipline getDiscipline() {
        return discipline;
    }

    public void setDiscipline(Discipline discipline) {
        this.discipline = discipline;
    }

    public Color getColour() {
        return colour;
    }

    public void setColour(Color colour) {
        this.colour = colour;
    }

    @Override
    public int compareTo(Category o) {
        // A null mnemonic compares as "", so it sorts before every other.
        return String.CASE_INSENSITIVE_ORDER.compare(mnemonic == null ? "" : mnemonic, o.mnemonic == null ? "" : o.mnemonic);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Category c && Objects.equals(c.mnemonic, mnemonic);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(mnemonic);
    }

    @Override
    public String toString() {
        // Null when the mnemonic is null.
        return mnemonic;
    }
}
