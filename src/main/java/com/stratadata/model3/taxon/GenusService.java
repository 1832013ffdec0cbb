/*
 * GenusService reads and writes GENUS rows over the taxa connection of SBdb. select() and read()
 * form the shared query and row mapping that findGenus and findMatchingGenera build on, and that
 * addGenus and updateGenus reuse to re-read a row after writing it. Each write commits at once.
 * Any SQLException is rethrown wrapped by SuppressedSQLException.withoutRollback. Registered
 * listeners are told only after the commits of updateGenus and deleteGenera.
 */
package com.stratadata.model3.taxon;

import java.awt.Color;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import model3.SBdb;
import model3.exception.SuppressedSQLException;

/** Genera, rows of GENUS with their CATEGORY. */
public class GenusService {

    private final SBdb sbdb;
    private final List<GenusServiceListener> listeners = new CopyOnWriteArrayList<>();

    public GenusService(SBdb sbdb) {
        this.sbdb = sbdb;
    }

    String select() {
        // The LEFT JOIN keeps genera whose category has no CATEGORY row; the aliases g_cat,
        // gq1-gq4 and g_colour keep the genus columns apart from the category columns of the same
        // names, which CategoryService.read reads.
        return "SELECT g.gen_id, g.genus, g.subgenus, g.cat_mnem AS g_cat, g.q1 AS gq1, g.q2 AS gq2, g.q3 AS gq3, g.q4 AS gq4,"
                + " g.colour AS g_colour, c.cat_mnem, c.name, c.disc, c.colour FROM " + sbdb.DBTableName("GENUS") + " g LEFT JOIN "
                + sbdb.DBTableName("CATEGORY") + " c ON c.cat_mnem=g.cat_mnem";
    }

    /** Reads the genus columns of select() (also used by the taxon queries). */
    static Genus read(ResultSet rs) throws SQLException {
        Category cat = null;
        // JDBC matches column labels ignoring case; c.cat_mnem is null when the join found no
        // category row, and then a bare Category is built from the genus's own mnemonic.
        if (rs.getString("CAT_MNEM") != null) {
            cat = CategoryService.read(rs);
        } else if (rs.getString("G_CAT") != null) {
            cat = new Category(rs.getString("G_CAT"));
        }
        Genus g = new Genus(rs.getInt("GEN_ID"), rs.getString("GENUS"), rs.getString("SUBGENUS"), cat);
        for (int i = 0; i < 4; i++) {
            // Columns GQ1 to GQ4 fill slots 0 to 3.
            g.setQualifier(i, Qualifier.decode(i, rs.getString("GQ" + (i + 1))));
        }
        Object colour = rs.getObject("G_COLOUR");
        // getObject keeps SQL NULL as a null colour instead of 0; new Color(int) ignores the top
        // byte, so a colour read back is always opaque.
        g.setColour(colour == null ? null : new Color(((Number) colour).intValue()));
        return g;
    }

    public void addListener(GenusServiceListener l) {
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public Optional<Genus> findGenus(int genID) {
        try (PreparedStatement ps = sbdb.getTaxaConnection().prepareStatement(select() + " WHERE g.gen_id=?")) {
            ps.setInt(1, genID);
            try (ResultSet rs = ps.executeQuery()) {
                // Only the first row is read.
                return rs.next() ? Optional.of(read(rs)) : Optional.empty();
            }
        } catch (SQLException e) {
            throw SuppressedSQLException.withoutRollback(e);
        }
    }

    /**
     * Genera matching the template. LOOKUP: same names (any case), qualifiers and, when the
     * template has one, category. SEARCH: names as LIKE patterns, category when given.
     * SOUNDEX: names that sound alike, category when given.
     */
    public List<Genus> findMatchingGenera(Genus template, SearchMode mode) {
        StringBuilder sql = new StringBuilder(select());
        String cmp;
        // LOOKUP takes the default branch: an exact, case-insensitive comparison.
        switch (mode) {
            case SEARCH:
                cmp = "UPPER(%s) LIKE UPPER(?)";
                break;
            case SOUNDEX:
                cmp = "SOUNDEX(%s)=SOUNDEX(?)";
                break;
            default:
                cmp = "UPPER(%s)=UPPER(?)";
        }
        sql.append(" WHERE ").append(String.format(cmp, "g.genus"));
        // SOUNDEX compares the sub-genus only when the template has one, so a template without a
        // sub-genus matches any; the other modes always compare it.
        boolean subGenus = mode != SearchMode.SOUNDEX || !template.getSubGenus().isEmpty();
        if (subGenus) {
            // COALESCE lets a NULL sub-genus match an empty template sub-genus under = or LIKE.
            sql.append(" AND ").append(mode == SearchMode.SOUNDEX ? String.format(cmp, "g.subgenus") : String.format(cmp, "COALESCE(g.subgenus,'')"));
        }
        String mnem = template.getCategoryMnemonic();
        boolean byCat = mnem != null && !mnem.isEmpty();
        if (byCat) {
            sql.append(" AND g.cat_mnem=?");
        }
        sql.append(" ORDER BY g.genus, g.subgenus");
        List<Genus> list = new ArrayList<>();
        try (PreparedStatement ps = sbdb.getTaxaConnection().prepareStatement(sql.toString())) {
            // Parameters are bound in the same order as their clauses were appended: genus, then
            // sub-genus if used, then category if used.
            int i = 1;
            ps.setString(i++, template.getGenusName());
            if (subGenus) {
                ps.setString(i++, template.getSubGenus());
            }
            if (byCat) {
                ps.setString(i++, mnem);
            }
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    Genus g = read(rs);
                    // SQL compares names only, so LOOKUP checks the qualifiers row by row here.
                    if (mode != SearchMode.LOOKUP || sameQualifiers(g, template)) {
                        list.add(g);
                    }
                }
            }
        } catch (SQLException e) {
            throw SuppressedSQLException.withoutRollback(e);
        }
        return list;
    }

    private static boolean sameQualifiers(Genus a, Genus b) {
        for (int i = 0; i < 4; i++) {
            if (!a.getQualifier(i).equals(b.getQualifier(i))) {
                return false;
            }
        }
        return true;
    }

    private void setValues(PreparedStatement ps, Genus g) throws SQLException {
        ps.setString(1, g.getGenusName());
        ps.setString(2, g.getSubGenus());
        // A genus without a category is stored with a NULL mnemonic.
        ps.setString(3, g.getCategory() == null ? null : g.getCategoryMnemonic());
        for (int i = 0; i < 4; i++) {
            // Slots 0 to 3 go to q1 to q4; a slot with no qualifier is stored as an empty string,
            // which decode reads back as empty.
            ps.setString(4 + i, g.getQualifier(i).encode());
        }
        if (g.getColour() == null) {
            ps.setNull(8, java.sql.Types.INTEGER);
        } else {
            ps.setInt(8, g.getColour().getRGB());
        }
    }

    /** Stores a new genus; returns it as stored, with its ID. */
    public Genus addGenus(Genus g) {
        try (PreparedStatement ps = sbdb.getTaxaConnection().prepareStatement("INSERT INTO " + sbdb.DBTableName("GENUS")
                + " (genus, subgenus, cat_mnem, q1, q2, q3, q4, colour) VALUES (?,?,?,?,?,?,?,?)", Statement.RETURN_GENERATED_KEYS)) {
            setValues(ps, g);
            ps.executeUpdate();
            // The audit text is the genus's toString, so it carries no category.
            sbdb.updateAuditTrail("GENUS", new String[]{"INSERT " + g});
            sbdb.commit();
            try (ResultSet rs = ps.getGeneratedKeys()) {
                rs.next();
                // The new row is read again so the returned genus has its ID and its full
                // category; orElseThrow fails if the row cannot be found.
                return findGenus(rs.getInt(1)).orElseThrow();
            }
        } catch (SQLException e) {
            throw SuppressedSQLException.withoutRollback(e);
        }
    }

    /** Writes the values of g into genus genID and tells the listeners. */
    public void updateGenus(int genID, Genus g) {
        try (PreparedStatement ps = sbdb.getTaxaConnection().prepareStatement("UPDATE " + sbdb.DBTableName("GENUS")
                + " SET genus=?, subgenus=?, cat_mnem=?, q1=?, q2=?, q3=?, q4=?, colour=? WHERE gen_id=?")) {
            setValues(ps, g);
            // The ID bound here is the parameter; the genID held in g is not used.
            ps.setInt(9, genID);
            ps.executeUpdate();
            sbdb.commit();
        } catch (SQLException e) {
            throw SuppressedSQLException.withoutRollback(e);
        }
        // The row is read back after the commit, so SBdb and each listener receive the values as
        // stored, not the caller's object.
        Genus updated = findGenus(genID).orElseThrow();
        sbdb.genusUpdated(updated);
        for (GenusServiceListener l : listeners) {
            l.genusUpdated(updated);
        }
    }

    public int getGenusCount() {
        try (PreparedStatement ps = sbdb.getTaxaConnection().prepareStatement("SELECT COUNT(*) FROM " + sbdb.DBTableName("GENUS"));
                ResultSet rs = ps.executeQuery()) {
            rs.next();
            return rs.getInt(1);
        } catch (SQLException e) {
            throw SuppressedSQLException.withoutRollback(e);
        }
    }

    /** Number of genera in each category (every category listed, 0 when it has none). */
    public Map<String, Long> getCategoryOccurrences() {
        Map<String, Long> map = new HashMap<>();
        // Starting from CATEGORY with a LEFT JOIN gives each category a row, and COUNT(g.gen_id)
        // is 0 when no genus joins; genera whose mnemonic is NULL or unknown are not counted.
        try (PreparedStatement ps = sbdb.getTaxaConnection().prepareStatement("SELECT c.cat_mnem, COUNT(g.gen_id) FROM "
                + sbdb.DBTableName("CATEGORY") + " c LEFT JOIN " + sbdb.DBTableName("GENUS") + " g ON g.cat_mnem=c.cat_mnem GROUP BY c.cat_mnem");
                ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                map.put(rs.getString(1), rs.getLong(2));
            }
        } catch (SQLException e) {
            throw SuppressedSQLException.withoutRollback(e);
        }
        return map;
    }

    /** Deletes the genera (and their group memberships) and tells the listeners. */
    public void deleteGenera(Collection<Integer> genIDs) {
        try (PreparedStatement ps = sbdb.getTaxaConnection().prepareStatement("DELETE FROM " + sbdb.DBTableName("GENUS") + " WHERE gen_id=?");
                PreparedStatement pm = sbdb.getTaxaConnection().prepareStatement("DELETE FROM " + sbdb.DBTableName("GROUPMBR_GENUS") + " WHERE gen_id=?")) {
            for (int id : genIDs) {
                // The audit entry is written while the row still exists so findGenus can name it;
                // if the genus is not found, the bare ID is logged.
                sbdb.updateAuditTrail("GENUS", new String[]{"DELETE " + findGenus(id).map(String::valueOf).orElse(String.valueOf(id))});
                // Membership rows are removed before the genus row they refer to.
                pm.setInt(1, id);
                pm.executeUpdate();
                ps.setInt(1, id);
                ps.executeUpdate();
            }
            // A single commit covers every deletion in the loop.
            sbdb.commit();
        } catch (SQLException e) {
            throw SuppressedSQLException.withoutRollback(e);
        }
        // Listeners receive the same collection of IDs the caller passed in.
        for (GenusServiceListener l : listeners) {
            l.generaDeleted(genIDs);
        }
    }
}
