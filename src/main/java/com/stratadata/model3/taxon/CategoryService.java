/*
 * Reads and writes CATEGORY rows on the taxa connection, converting with read and set: DISC holds
 * the Discipline name and COLOUR a packed RGB integer. Writes commit and rethrow SQLExceptions as
 * SuppressedSQLException.withoutRollback; adds and deletes also record an audit trail entry.
 * updateCategory renames or merges a category and moves its GENUS rows to the new mnemonic.
 */
package com.stratadata.model3.taxon;

import com.stratadata.model3.Discipline;
import java.awt.Color;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import model3.SBdb;
import model3.exception.SuppressedSQLException;

/** Taxon categories, rows of CATEGORY. */
public class CategoryService {

    private final SBdb sbdb;

    public CategoryService(SBdb sbdb) {
        this.sbdb = sbdb;
    }

    private String table() {
        return sbdb.DBTableName("CATEGORY");
    }

    static Category read(ResultSet rs) throws SQLException {
        // Null or empty DISC gives no discipline; an unknown name makes Discipline.valueOf throw
        // IllegalArgumentException.
        String disc = rs.getString("DISC");
        // getObject keeps a NULL colour as null, where getInt would give 0; new Color(int) takes
        // the low 24 bits and is opaque, so a stored 0xFFFF0000 reads back as red.
        Object colour = rs.getObject("COLOUR");
        return new Category(rs.getString("CAT_MNEM"),
                disc == null || disc.isEmpty() ? null : Discipline.valueOf(disc),
                rs.getString("NAME"),
                colour == null ? null : new Color(((Number) colour).intValue()));
    }

    public List<Category> getCategoryList() {
        List<Category> list = new ArrayList<>();
        try (PreparedStatement ps = sbdb.getTaxaConnection().prepareStatement("SELECT * FROM " + table() + " ORDER BY cat_mnem");
                ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                list.add(read(rs));
            }
        } catch (SQLException e) {
            throw SuppressedSQLException.withoutRollback(e);
        }
        return list;
    }

    public Optional<Category> findCategory(String mnem) {
        // A null mnemonic gives empty without a query.
        if (mnem == null) {
            return Optional.empty();
        }
        try (PreparedStatement ps = sbdb.getTaxaConnection().prepareStatement("SELECT * FROM " + table() + " WHERE cat_mnem=?")) {
            ps.setString(1, mnem);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? Optional.of(read(rs)) : Optional.empty();
            }
        } catch (SQLException e) {
            throw SuppressedSQLException.withoutRollback(e);
        }
    }

    public void addCategory(Category c) {
        try (PreparedStatement ps = sbdb.getTaxaConnection().prepareStatement(
                "INSERT INTO " + table() + " (cat_mnem, name, disc, colour) VALUES (?,?,?,?)")) {
            set(ps, c);
            ps.executeUpdate();
            // The audit entry is written before the commit.
            sbdb.updateAuditTrail("CATEGORY", new String[]{"INSERT " + c.getMnemonic()});
            sbdb.commit();
        } catch (SQLException e) {
            throw SuppressedSQLException.withoutRollback(e);
        }
    }

    public void addCategory(String mnem, Discipline disc, String name, Color colour) {
        addCategory(new Category(mnem, disc, name, colour));
    }

    /**
     * Parameters 1 to 4 match the INSERT column list and the first four of the renaming UPDATE.
     */
    private static void set(PreparedStatement ps, Category c) throws SQLException {
        ps.setString(1, c.getMnemonic());
        ps.setString(2, c.getName());
        ps.setString(3, c.getDiscipline() == null ? null : c.getDiscipline().name());
        if (c.getColour() == null) {
            ps.setNull(4, java.sql.Types.INTEGER);
        } else {
            // getRGB carries alpha in the top byte.
            ps.setInt(4, c.getColour().getRGB());
        }
    }

    /**
     * Replaces the category known as mnem by c. When the mnemonic changes, the genera of the old
     * category move to the new one (which is added if it does not exist).
     */
    public void updateCategory(String mnem, Category c) {
        try {
            // Same mnemonic, or a new one not yet stored: one UPDATE rewrites the row in place,
            // key included, e.g. "SP" becomes "SPX".
            if (mnem.equals(c.getMnemonic()) || findCategory(c.getMnemonic()).isEmpty()) {
                try (PreparedStatement ps = sbdb.getTaxaConnection().prepareStatement(
                        "UPDATE " + table() + " SET cat_mnem=?, name=?, disc=?, colour=? WHERE cat_mnem=?")) {
                    set(ps, c);
                    ps.setString(5, mnem);
                    // No row had mnem, so c is inserted and the call acts as an add.
                    if (ps.executeUpdate() == 0) {
                        addCategory(c);
                    }
                }
            } else {
                // The new mnemonic already exists: that row takes c's name, discipline and colour
                // and the old row is deleted; e.g. mnem "SP" with c "GN" leaves only "GN".
                try (PreparedStatement ps = sbdb.getTaxaConnection().prepareStatement(
                        "UPDATE " + table() + " SET name=?, disc=?, colour=? WHERE cat_mnem=?")) {
                    ps.setString(1, c.getName());
                    ps.setString(2, c.getDiscipline() == null ? null : c.getDiscipline().name());
                    if (c.getColour() == null) {
                        ps.setNull(3, java.sql.Types.INTEGER);
                    } else {
                        ps.setInt(3, c.getColour().getRGB());
                    }
                    ps.setString(4, c.getMnemonic());
                    ps.executeUpdate();
                }
                // deleteCategory commits and writes its own audit entry.
                deleteCategory(mnem);
            }
            // Runs in every branch; with an unchanged mnemonic it sets each genus to the value it
            // already has.
            try (PreparedStatement ps = sbdb.getTaxaConnection().prepareStatement(
                    "UPDATE " + sbdb.DBTableName("GENUS") + " SET cat_mnem=? WHERE cat_mnem=?")) {
                ps.setString(1, c.getMnemonic());
                ps.setString(2, mnem);
                ps.executeUpdate();
            }
            // Cleared because genera may now carry a different category.
            sbdb.clearTaxonCache();
            sbdb.commit();
        } catch (SQLException e) {
            throw SuppressedSQLException.withoutRollback(e);
        }
    }

    public void deleteCategory(String mnem) {
        // Only the CATEGORY row is removed; GENUS rows naming it are not changed here.
        try (PreparedStatement ps = sbdb.getTaxaConnection().prepareStatement("DELETE FROM " + table() + " WHERE cat_mnem=?")) {
            ps.setString(1, mnem);
            ps.executeUpdate();
            sbdb.updateAuditTrail("CATEGORY", new String[]{"DELETE " + mnem});
            sbdb.commit();
        } catch (SQLException e) {
            throw SuppressedSQLException.withoutRollback(e);
        }
    }
}
