package model3;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * The lithology dictionary (LITHDESC): main lithologies and qualifiers in sort order.
 */
public class Lithdesc {

    /** Kinds of dictionary entries. */
    public enum LithType {
        MAIN, QUALIFIER, ALL
    }

    private final SBdb sbdb;
    private final List<Lithology> list = new ArrayList<>();

    public Lithdesc(SBdb sbdb) {
        this.sbdb = sbdb;
    }

    public void load() throws SQLException {
        list.clear();
        // Sorted by sort_order, then by description. Every list returned here keeps that order.
        String sql = "SELECT * FROM " + sbdb.DBTableName("LITHDESC") + " ORDER BY sort_order, descr";
        try (Statement stmt = sbdb.getDatabase().createStatement(); ResultSet rs = stmt.executeQuery(sql)) {
            while (rs.next()) {
                list.add(Lithology.read(sbdb, rs));
            }
        }
    }

    public List<Lithology> getList() {
        return list;
    }

    public List<Lithology> getList(LithType type) {
        List<Lithology> l = new ArrayList<>();
        for (Lithology x : list) {
            // MAIN selects entries that are not qualifiers and QUALIFIER those that are. ALL skips
            // the test.
            if (type == LithType.ALL || (type == LithType.QUALIFIER) == x.isQual()) {
                l.add(x);
            }
        }
        return l;
    }

    /** Editable copies of every entry, for comparison with the stored ones on save. */
    public List<Lithology> getBase() {
        List<Lithology> l = new ArrayList<>();
        for (Lithology x : list) {
            // Copies, so edits to them do not touch the loaded entries until saved.
            l.add(new Lithology(x));
        }
        return l;
    }

    /**
     * Linear search; null when no entry has that id.
     */
    public Lithology getLithology(int lithID) {
        for (Lithology x : list) {
            if (x.getLithID() == lithID) {
                return x;
            }
        }
        return null;
    }

    /** The entry whose description (or abbreviation) is the text, case ignored; null if none. */
    public Lithology getLithologyFromDescription(String text) {
        if (text == null) {
            return null;
        }
        String t = text.trim();
        // Strips the brackets that getQualifiedLithdesc puts round qualifiers, so a name shown in
        // a list maps back to its entry.
        if (t.startsWith("(") && t.endsWith(")")) {
            t = t.substring(1, t.length() - 1).trim();
        }
        // Descriptions are tried before abbreviations, so a description match wins over another
        // entry whose abbreviation equals the text.
        for (Lithology x : list) {
            if (x.getDescr().equalsIgnoreCase(t)) {
                return x;
            }
        }
        for (Lithology x : list) {
            if (x.getAbr().equalsIgnoreCase(t)) {
                return x;
            }
        }
        return null;
    }

    /** The description as shown in lists: qualifiers in brackets. */
    public String getQualifiedLithdesc(Lithology l) {
        return l.isQual() ? "(" + l.getDescr() + ")" : l.getDescr();
    }
}
