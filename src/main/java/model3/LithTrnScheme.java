/*
 * Holds a named lithology translation scheme in memory and moves it to and from the database. load
 * reads the LITHTRN_SCH row first and reads its LITHTRN_ENT entries only when that row exists.
 * storeAll deletes every row under the name the scheme was last read or stored under, then inserts
 * the header row and each entry under the current name, so a rename is done by deleting and
 * reinserting. storedName links the two: load sets it, each successful storeAll updates it, and it
 * stays null for a scheme made with the constructor.
 */
package model3;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * A lithology translation scheme (LITHTRN_SCH, entries in LITHTRN_ENT): how the codes or
 * descriptions of an import source map to dictionary lithologies.
 */
public class LithTrnScheme {

    private final SBdb sbdb;
    /**
     * The name the rows are held under in the database, null until load finds the scheme or
     * storeAll writes it; storeAll deletes by this name, so rows stored before a setName are still
     * removed.
     */
    private String storedName;
    private String name;
    private boolean useCodes;
    /**
     * getEntries hands out this same list, so changes a caller makes to it are what storeAll
     * writes.
     */
    private final List<LithTrnEntry> entries = new ArrayList<>();

    public LithTrnScheme(SBdb sbdb, String name) {
        this.sbdb = sbdb;
        this.name = name;
    }

    /** Reads a stored scheme, or null when there is none of that name. */
    public static LithTrnScheme load(SBdb sbdb, String name) throws SQLException {
        // Stays null when no LITHTRN_SCH row has this name, and the caller then receives null.
        LithTrnScheme s = null;
        try (PreparedStatement ps = sbdb.getDatabase().prepareStatement(
                "SELECT use_codes FROM " + sbdb.DBTableName("LITHTRN_SCH") + " WHERE name=?")) {
            ps.setString(1, name);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    s = new LithTrnScheme(sbdb, name);
                    s.useCodes = rs.getBoolean(1);
                    s.storedName = name;
                }
            }
        }
        // Entries are read only for a scheme that has a header row; LITHTRN_ENT rows with this
        // sch_name but no header row are never loaded.
        if (s != null) {
            try (PreparedStatement ps = sbdb.getDatabase().prepareStatement(
                    "SELECT code,descr,lith_id FROM " + sbdb.DBTableName("LITHTRN_ENT") + " WHERE sch_name=?")) {
                ps.setString(1, name);
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        s.entries.add(new LithTrnEntry(rs.getInt(1), rs.getString(2), rs.getInt(3)));
                    }
                }
            }
        }
        return s;
    }

    public List<LithTrnEntry> getEntries() {
        return entries;
    }

    /** Adds an entry, at the top when first is set. */
    public void addEntry(LithTrnEntry entry, boolean first) {
        // Index 0 pushes every existing entry down by one; entries are not checked for duplicates,
        // so the same code can be added twice.
        if (first) {
            entries.add(0, entry);
        } else {
            entries.add(entry);
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isUseCodes() {
        return useCodes;
    }

    public void setUseCodes(boolean useCodes) {
        this.useCodes = useCodes;
    }

    /** Writes the scheme and all its entries, replacing what was stored under its old name. */
    public void storeAll() throws SQLException, util.SBException {
        // A scheme that was never loaded or stored has no storedName, so rows already stored under
        // its current name are deleted instead; renaming a loaded scheme from A to B deletes A's
        // rows and then writes B.
        String old = storedName == null ? name : storedName;
        // The entries are deleted before the scheme row they belong to, and both by the same old
        // name.
        for (String[] t : new String[][]{{"LITHTRN_ENT", "sch_name"}, {"LITHTRN_SCH", "name"}}) {
            try (PreparedStatement ps = sbdb.getDatabase().prepareStatement(
                    "DELETE FROM " + sbdb.DBTableName(t[0]) + " WHERE " + t[1] + "=?")) {
                ps.setString(1, old);
                ps.executeUpdate();
            }
        }
        try (PreparedStatement ps = sbdb.getDatabase().prepareStatement(
                "INSERT INTO " + sbdb.DBTableName("LITHTRN_SCH") + " (name,use_codes) VALUES (?,?)")) {
            ps.setString(1, name);
            ps.setBoolean(2, useCodes);
            ps.executeUpdate();
        }
        try (PreparedStatement ps = sbdb.getDatabase().prepareStatement(
                "INSERT INTO " + sbdb.DBTableName("LITHTRN_ENT") + " (sch_name,code,descr,lith_id) VALUES (?,?,?,?)")) {
            // One prepared statement is reused for every entry; an empty list writes only the
            // header row.
            for (LithTrnEntry e : entries) {
                ps.setString(1, name);
                ps.setInt(2, e.getCode());
                ps.setString(3, e.getDescr());
                ps.setInt(4, e.getSbugsCode());
                ps.executeUpdate();
            }
        }
        // Reached only when every insert has succeeded; if one throws, storedName keeps its
        // previous value.
        storedName = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
