package com.stratadata.model3.taxon;

import java.util.ArrayList;
import java.util.List;
import model3.Taxon;

/**
 * Makes taxa from names written as text, e.g. "SP Genus cf. species (Author 1900)":
 * an optional category mnemonic, the genus with an optional sub-genus in brackets, species and
 * sub-species, qualifiers (?, cf., aff., gr.) before or after each name, and the author.
 */
public final class TaxonFactory {

    /** STRICT refuses a name with a part it cannot place; LENIENT takes such parts as the author. */
    public enum ParseMode {
        STRICT,
        LENIENT
    }

    private TaxonFactory() {
    }

    /** The taxon written in name (leniently, any upper-case first word taken as category); null when blank. */
    public static Taxon parse(String name) {
        return parse(name, 0, ParseMode.LENIENT, null);
    }

    /**
     * The taxon written in name, with ID specID; null when the name is blank or, in STRICT mode,
     * cannot be read. A first word in capitals is the category mnemonic when categoryService is
     * null or knows it.
     */
    public static Taxon parse(String name, int specID, ParseMode mode, CategoryService categoryService) {
        if (name == null || name.isBlank()) {
            return null;
        }
        // Never empty, since the name is not blank.
        List<String> tokens = tokenize(name.trim());
        Taxon taxon = new Taxon();
        taxon.setSpecID(specID);
        Genus genus = new Genus();
        taxon.setGenus(genus);
        int i = 0;
        String first = tokens.get(0);
        // A lone capitals word is read as the genus, not a category; isMnemonic wants 2-10
        // capitals or digits, starting with a letter.
        if (tokens.size() > 1 && isMnemonic(first)) {
            // With a service, an unknown mnemonic stays as the first word and becomes the genus.
            Category cat = categoryService == null ? new Category(first) : categoryService.findCategory(first).orElse(null);
            if (cat != null) {
                genus.setCategory(cat);
                i++;
            }
        }
        // Name slots: 0 genus, 1 sub-genus, 2 species, 3 sub-species
        int slot = -1;
        // Qualifier slot of name n is n*2 before it and n*2+1 after it, e.g. species 4 and 5.
        // Qualifiers met before a name wait here until its slot is known.
        List<TaxonQual> pending = new ArrayList<>();
        StringBuilder author = new StringBuilder();
        for (; i < tokens.size(); i++) {
            String tok = tokens.get(i);
            // Once the author has begun, every later word goes to it, qualifier words included.
            if (author.length() > 0) {
                author.append(' ').append(tok);
                continue;
            }
            TaxonQual q = qualifier(tok);
            if (q != null) {
                // a qualifier stands after the name before it (q2) when it may, else before the next (q1)
                if (slot >= 0 && q.useAt(slot * 2 + 1) && (q != TaxonQual.Q || i + 1 >= tokens.size() || isAuthor(tokens.get(i + 1), slot))) {
                    addQual(taxon, slot * 2 + 1, q);
                } else {
                    pending.add(q);
                }
                continue;
            }
            int next;
            String value = tok;
            // A capitalised bracket without digits right after the genus is the sub-genus;
            // "(Linnaeus 1758)" has digits and is not.
            if (tok.startsWith("(") && tok.endsWith(")") && slot == 0 && Character.isUpperCase(tok.charAt(1))
                    && !tok.matches(".*\\d.*")) {
                next = 1;
                value = tok.substring(1, tok.length() - 1);
            } else if (slot < 0) {
                // The first name word is the genus whatever its case.
                next = 0;
            } else if (slot < 2) {
                // After genus or sub-genus a word is the species unless isAuthor says otherwise.
                next = isAuthor(tok, slot) ? -1 : 2;
            } else if (slot == 2) {
                next = isAuthor(tok, slot) ? -1 : 3;
            } else {
                // After the sub-species every word is author.
                next = -1;
            }
            if (next < 0) {
                // Checked only for the first author word; in STRICT a word neither capitalised nor
                // bracketed, a bare year included, rejects the name.
                if (mode == ParseMode.STRICT && !Character.isUpperCase(tok.charAt(0)) && !tok.startsWith("(")) {
                    return null;
                }
                author.append(tok);
                continue;
            }
            slot = next;
            // Waiting qualifiers go before the name just found.
            for (TaxonQual p : pending) {
                addQual(taxon, slot * 2, p);
            }
            pending.clear();
            switch (slot) {
                case 0:
                    genus.setGenusName(Genus.toGenusCase(value));
                    break;
                case 1:
                    genus.setSubGenus(Genus.toGenusCase(value));
                    break;
                case 2:
                    taxon.setSpecies(Taxon.toSpeciesCase(value));
                    break;
                default:
                    taxon.setSubSpecies(Taxon.toSpeciesCase(value));
            }
        }
        // Qualifiers left at the end reject the name when there is no name or in STRICT; otherwise
        // they go after the last name.
        if (!pending.isEmpty()) {
            if (slot < 0 || mode == ParseMode.STRICT) {
                return null;
            }
            for (TaxonQual p : pending) {
                addQual(taxon, slot * 2 + 1, p);
            }
        }
        // A name with no genus word is not a taxon.
        if (genus.getGenusName().isEmpty()) {
            return null;
        }
        taxon.setAuthor(author.toString());
        return taxon;
    }

    /**
     * A search template from typed keywords: the names as parsed, each taken as the start of a
     * name (a blank one matches any); null when nothing usable was typed.
     */
    public static Taxon parseForSearch(String text, CategoryService categoryService) {
        Taxon t = parse(text, 0, ParseMode.LENIENT, categoryService);
        if (t == null) {
            return null;
        }
        // Each part becomes a LIKE prefix, e.g. "Hel" gives "Hel%"; an empty part turns into "%"
        // and matches anything.
        t.getGenus().setGenusName(t.getGenus().getGenusName() + "%");
        t.getGenus().setSubGenus(t.getGenus().getSubGenus() + "%");
        t.setSpecies(t.getSpecies() + "%");
        t.setSubSpecies(t.getSubSpecies() + "%");
        return t;
    }

    private static void addQual(Taxon t, int slot, TaxonQual q) {
        // Slots 0-3 belong to the genus, 4-7 to the taxon.
        if (slot < 4) {
            Qualifier qual = t.getGenus().getQualifier(slot);
            // A slot holding a qualifier made for another index is replaced by an empty one,
            // dropping what it held, so useAt checks this slot.
            if (qual.getIndex() != slot) {
                qual = new Qualifier(slot);
                t.getGenus().setQualifier(slot, qual);
            }
            // The result is ignored: a qualifier the slot refuses, or CF with AFF, is dropped
            // silently.
            qual.addQual(q);
        } else {
            Qualifier qual = t.getQualifier(slot);
            if (qual.getIndex() != slot) {
                qual = new Qualifier(slot);
                t.setQualifier(slot, qual);
            }
            qual.addQual(q);
        }
    }

    /** Words of the name; a bracketed part is kept as one word. */
    private static List<String> tokenize(String s) {
        List<String> list = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        // Nesting depth keeps "(Author 1900)" one word; a stray ")" does not go below 0, and an
        // unclosed "(" joins the rest of the name into one word.
        int depth = 0;
        for (char c : s.toCharArray()) {
            if (c == '(') {
                depth++;
            } else if (c == ')') {
                depth = Math.max(0, depth - 1);
            }
            if (Character.isWhitespace(c) && depth == 0) {
                if (cur.length() > 0) {
                    list.add(cur.toString());
                    cur.setLength(0);
                }
            } else {
                cur.append(c);
            }
        }
        if (cur.length() > 0) {
            list.add(cur.toString());
        }
        return list;
    }

    private static boolean isMnemonic(String s) {
        // E.g. "SP" and "M2" qualify, "S" and "Sp" do not.
        return s.length() <= 10 && s.matches("[A-Z][A-Z0-9]*") && s.length() > 1;
    }

    private static TaxonQual qualifier(String tok) {
        // Lower-cased first, so "Cf." and "GR" match too.
        switch (tok.toLowerCase()) {
            case "?":
                return TaxonQual.Q;
            case "cf":
            case "cf.":
                return TaxonQual.CF;
            case "aff":
            case "aff.":
                return TaxonQual.AFF;
            case "gr":
            case "gr.":
            case "grp":
            case "grp.":
            case "group":
                return TaxonQual.GRP;
            default:
                return null;
        }
    }

    /** Whether tok, after name slot slot, starts the author: capitalised, bracketed or a year. */
    private static boolean isAuthor(String tok, int slot) {
        if (tok.startsWith("(")) {
            // Right after the genus a bracket is never the author, since that is where the
            // sub-genus stands.
            return slot >= 1;
        }
        // && binds before ||: a word is the author when it is capitalised after the species or
        // later, starts with four digits, or is capitalised with a comma after any name, e.g.
        // "Linnaeus," right after the genus.
        return Character.isUpperCase(tok.charAt(0)) && slot >= 2 || tok.matches("\\d{4}.*")
                || Character.isUpperCase(tok.charAt(0)) && slot >= 0 && tok.contains(",");
    }
}
