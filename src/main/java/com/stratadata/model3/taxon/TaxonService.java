/*
 * Reads and writes taxa in SPECIES, each joined to its GENUS row and, where present, its CATEGORY
 * row. Taxon reads go through query, which appends a WHERE/ORDER clause to the shared select and
 * builds each row into a new Taxon via read. Inserts and updates first resolve the taxon's genus,
 * storing it if it is new. They then bind the shared column order through setValues, commit, and
 * re-read the row so callers get the stored state. Deletions are reported to the SBdb, and updates
 * to the SBdb and to the registered listeners.
 */
package com.stratadata.model3.taxon;

import com.stratadata.model3.Discipline;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import model3.Audit;
import model3.SBdb;
import model3.Taxon;
import model3.exception.SuppressedSQLException;

/** Taxa, rows of SPECIES with their GENUS and CATEGORY. Taxa handed out are fresh copies. */
public class TaxonService {

    private final SBdb sbdb;
    /**
     * Copy-on-write, so updateTaxon can iterate the listeners while others are added; a loop sees
     * the list as it was when it began.
     */
    private final List<TaxonServiceListener> listeners = new CopyOnWriteArrayList<>();

    public TaxonService(SBdb sbdb) {
        this.sbdb = sbdb;
    }

    private String select() {
        // Genus columns get aliases (gq1-gq4, g_cat, g_colour) so they do not clash with the
        // species row's own q1-q4. CATEGORY is outer-joined, so a genus whose category row is
        // missing still yields its taxa, with null category columns.
        return "SELECT s.*, g.gen_id AS gen_id, g.genus, g.subgenus, g.cat_mnem AS g_cat, g.q1 AS gq1, g.q2 AS gq2, g.q3 AS gq3,"
                + " g.q4 AS gq4, g.colour AS g_colour, c.cat_mnem, c.name, c.disc, c.colour FROM " + sbdb.DBTableName("SPECIES")
                + " s JOIN " + sbdb.DBTableName("GENUS") + " g ON g.gen_id=s.gen_id LEFT JOIN " + sbdb.DBTableName("CATEGORY")
                + " c ON c.cat_mnem=g.cat_mnem";
    }

    private Taxon read(ResultSet rs) throws SQLException {
        Taxon t = new Taxon(sbdb, rs.getInt("SPEC_ID"));
        t.setGenus(GenusService.read(rs));
        t.setSpecies(rs.getString("SPECIES"));
        t.setSubSpecies(rs.getString("SUBSPECIES"));
        // The SPECIES row holds only qualifier slots 4-7: column Q1 goes to slot 4, and so on up
        // to Q4 in slot 7.
        for (int i = 0; i < 4; i++) {
            t.setQualifier(4 + i, Qualifier.decode(4 + i, rs.getString("Q" + (i + 1))));
        }
        t.setAuthor(rs.getString("AUTHOR"));
        t.setAlphaCode(rs.getString("ALPHA_CODE"));
        t.setNotes(rs.getString("NOTES"));
        t.setReference(rs.getString("REFERENCE"));
        t.setUrl(rs.getString("URL"));
        t.setAudit(new Audit(rs.getInt("CREATOR"), rs.getTimestamp("CREATED"), rs.getInt("MODIFIER"), rs.getTimestamp("MODIFIED")));
        return t;
    }

    /**
     * Binds args to the ? placeholders in order from index 1, so they must match the placeholders
     * one for one. No rows gives an empty list, and an SQLException is rethrown unchecked via
     * SuppressedSQLException.withoutRollback.
     */
    private List<Taxon> query(String where, Object... args) {
        List<Taxon> list = new ArrayList<>();
        try (PreparedStatement ps = sbdb.getTaxaConnection().prepareStatement(select() + where)) {
            for (int i = 0; i < args.length; i++) {
                ps.setObject(i + 1, args[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    list.add(read(rs));
                }
            }
        } catch (SQLException e) {
            throw SuppressedSQLException.withoutRollback(e);
        }
        return list;
    }

    /**
     * Returns the first column of the first row, for SELECT COUNT(*) statements, which always give
     * one row.
     */
    private int count(String sql, Object... args) {
        try (PreparedStatement ps = sbdb.getTaxaConnection().prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                ps.setObject(i + 1, args[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                rs.next();
                return rs.getInt(1);
            }
        } catch (SQLException e) {
            throw SuppressedSQLException.withoutRollback(e);
        }
    }

    public void addListener(TaxonServiceListener l) {
        // A listener already present (by equals) is not added twice, so it is told of each update
        // once.
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public Optional<Taxon> findTaxon(int specID) {
        return query(" WHERE s.spec_id=?", specID).stream().findFirst();
    }

    public Collection<Taxon> getAllTaxa() {
        return query(" ORDER BY g.cat_mnem, g.genus, g.subgenus, s.species, s.subspecies");
    }

    public List<Taxon> getTaxaForGenus(int genID) {
        return query(" WHERE s.gen_id=? ORDER BY s.species, s.subspecies", genID);
    }

    public int getTaxonCount() {
        return count("SELECT COUNT(*) FROM " + sbdb.DBTableName("SPECIES"));
    }

    public int getTaxonCountForGenus(int genID) {
        return count("SELECT COUNT(*) FROM " + sbdb.DBTableName("SPECIES") + " WHERE gen_id=?", genID);
    }

    /** Those of genIDs that no taxon uses. */
    public Set<Integer> getUnusedGenera(Set<Integer> genIDs) {
        Set<Integer> unused = new HashSet<>();
        // Runs one COUNT query per ID; an empty set gives an empty result without querying.
        for (int id : genIDs) {
            if (getTaxonCountForGenus(id) == 0) {
                unused.add(id);
            }
        }
        return unused;
    }

    /**
     * Taxa matching the template: the genus as in GenusService.findMatchingGenera, then the
     * species and sub-species names compared the same way (LOOKUP also compares the species
     * qualifiers). disc, when not null, keeps taxa of that discipline only.
     */
    public List<Taxon> findMatchingTaxa(Taxon template, Discipline disc, SearchMode mode) {
        // SEARCH uses LIKE, so % and _ in the template act as wildcards; SOUNDEX compares by
        // sound; LOOKUP and any other mode use case-insensitive equality.
        String cmp;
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
        Genus tg = template.getGenus() == null ? new Genus() : template.getGenus();
        List<Object> args = new ArrayList<>();
        StringBuilder where = new StringBuilder(" WHERE ");
        where.append(String.format(cmp, "g.genus"));
        // In SEARCH mode an empty field becomes %, matching any value. For example, genus Glob%
        // with all else empty binds Glob%, %, %, % for genus, sub-genus, species and sub-species.
        args.add(mode == SearchMode.SEARCH && tg.getGenusName().isEmpty() ? "%" : tg.getGenusName());
        // In SOUNDEX mode an empty sub-genus (and below, sub-species) leaves that column
        // unconstrained; genus and species are always compared.
        if (mode != SearchMode.SOUNDEX || !tg.getSubGenus().isEmpty()) {
            where.append(" AND ").append(String.format(cmp, "g.subgenus"));
            args.add(mode == SearchMode.SEARCH && tg.getSubGenus().isEmpty() ? "%" : tg.getSubGenus());
        }
        where.append(" AND ").append(String.format(cmp, "s.species"));
        args.add(mode == SearchMode.SEARCH && template.getSpecies().isEmpty() ? "%" : template.getSpecies());
        if (mode != SearchMode.SOUNDEX || !template.getSubSpecies().isEmpty()) {
            where.append(" AND ").append(String.format(cmp, "s.subspecies"));
            args.add(mode == SearchMode.SEARCH && template.getSubSpecies().isEmpty() ? "%" : template.getSubSpecies());
        }
        String mnem = tg.getCategoryMnemonic();
        if (mnem != null && !mnem.isEmpty()) {
            where.append(" AND g.cat_mnem=?");
            args.add(mnem);
        }
        // With disc given, a taxon whose category row is missing has a null c.disc and is left
        // out.
        if (disc != null) {
            where.append(" AND c.disc=?");
            args.add(disc.name());
        }
        where.append(" ORDER BY g.cat_mnem, g.genus, g.subgenus, s.species, s.subspecies");
        List<Taxon> list = query(where.toString(), args.toArray());
        // LOOKUP then drops rows whose qualifiers differ from the template's in any of slots 0-7,
        // genus and sub-genus ones included.
        if (mode == SearchMode.LOOKUP) {
            list.removeIf(t -> !sameQualifiers(t, template));
        }
        return list;
    }

    private static boolean sameQualifiers(Taxon a, Taxon b) {
        for (int i = 0; i < 8; i++) {
            if (!a.getQualifier(i).equals(b.getQualifier(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Binds parameters 1-14 in the column order shared by the INSERT and UPDATE: genus ID, names,
     * slots 4-7 as q1-q4, text fields, then current user and time as modifier and modified.
     * Callers bind 15 onward.
     */
    private void setValues(PreparedStatement ps, Taxon t, int genID) throws SQLException {
        ps.setInt(1, genID);
        ps.setString(2, t.getSpecies());
        ps.setString(3, t.getSubSpecies());
        for (int i = 0; i < 4; i++) {
            ps.setString(4 + i, t.getQualifier(4 + i).encode());
        }
        ps.setString(8, t.getAuthor());
        ps.setString(9, t.getAlphaCode());
        ps.setString(10, t.getNotes());
        ps.setString(11, t.getReference());
        ps.setString(12, t.getUrl());
        ps.setInt(13, sbdb.getUserID());
        ps.setTimestamp(14, new Timestamp(System.currentTimeMillis()));
    }

    /**
     * addTaxon passes 15, so creator and created fill the INSERT's last two columns.
     */
    private void setCreator(PreparedStatement ps, int i) throws SQLException {
        ps.setInt(i, sbdb.getUserID());
        ps.setTimestamp(i + 1, new Timestamp(System.currentTimeMillis()));
    }

    /**
     * The ID of the taxon's genus, storing the genus first when it has none here (a taxon copied
     * from another database, e.g. into a workspace, brings that database's genus ID).
     */
    private int genusID(Taxon t) {
        Genus g = t.getGenus();
        // The taxon's own genus ID is kept only when a stored genus has that ID and is equivalent
        // to the taxon's genus.
        if (g.getGenID() > 0 && sbdb.getGenusService().findGenus(g.getGenID()).filter(s -> s.equivalent(g, true)).isPresent()) {
            return g.getGenID();
        }
        GenusService gs = sbdb.getGenusService();
        List<Genus> found = gs.findMatchingGenera(g, SearchMode.LOOKUP);
        // Otherwise the first stored genus matching by LOOKUP is used, and only when none matches
        // is the genus added, so repeated adds do not duplicate it.
        Genus stored = found.isEmpty() ? gs.addGenus(g) : found.get(0);
        return stored.getGenID();
    }

    /** Stores a new taxon (and its genus when new); returns it as stored, with its ID. */
    public Taxon addTaxon(Taxon t) {
        int genID = genusID(t);
        try (PreparedStatement ps = sbdb.getTaxaConnection().prepareStatement("INSERT INTO " + sbdb.DBTableName("SPECIES")
                + " (gen_id, species, subspecies, q1, q2, q3, q4, author, alpha_code, notes, reference, url, modifier, modified,"
                + " creator, created) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", Statement.RETURN_GENERATED_KEYS)) {
            setValues(ps, t, genID);
            setCreator(ps, 15);
            ps.executeUpdate();
            sbdb.updateAuditTrail("TAXON", new String[]{"INSERT " + t});
            sbdb.commit();
            // Re-reading by the generated key gives the caller the database ID, joined genus data
            // and audit fields; orElseThrow throws NoSuchElementException if the row is not found.
            try (ResultSet rs = ps.getGeneratedKeys()) {
                rs.next();
                return findTaxon(rs.getInt(1)).orElseThrow();
            }
        } catch (SQLException e) {
            throw SuppressedSQLException.withoutRollback(e);
        }
    }

    /** Writes the values of t into taxon specID and tells the listeners. */
    public void updateTaxon(int specID, Taxon t) {
        int genID = genusID(t);
        try (PreparedStatement ps = sbdb.getTaxaConnection().prepareStatement("UPDATE " + sbdb.DBTableName("SPECIES")
                + " SET gen_id=?, species=?, subspecies=?, q1=?, q2=?, q3=?, q4=?, author=?, alpha_code=?, notes=?,"
                + " reference=?, url=?, modifier=?, modified=? WHERE spec_id=?")) {
            setValues(ps, t, genID);
            // Parameter 15 is the WHERE spec_id. An ID matching no row changes nothing, and the
            // re-read below then throws NoSuchElementException after the commit.
            ps.setInt(15, specID);
            ps.executeUpdate();
            sbdb.commit();
        } catch (SQLException e) {
            throw SuppressedSQLException.withoutRollback(e);
        }
        // Listeners get the re-read taxon, not t, so they see the stored genus ID and audit
        // values; SBdb is told before the listeners.
        Taxon updated = findTaxon(specID).orElseThrow();
        sbdb.taxonUpdated(updated);
        for (TaxonServiceListener l : listeners) {
            l.taxonUpdated(updated);
        }
    }

    /** Deletes the taxa with their group memberships and image links (not their occurrences or genera). */
    public void deleteTaxa(Collection<Integer> specIDs) {
        try {
            List<String> names = new ArrayList<>();
            for (int id : specIDs) {
                // Names are gathered while the rows still exist; an ID with no taxon is logged as
                // the bare number, e.g. DELETE 42.
                names.add("DELETE " + findTaxon(id).map(String::valueOf).orElse(String.valueOf(id)));
            }
            // Group memberships and image links go before the SPECIES rows they point at. One
            // statement per table is reused for every ID, and nothing is committed until all three
            // tables are done.
            for (String table : new String[]{"GROUPMBR", "TAXONIMAGE", "SPECIES"}) {
                try (PreparedStatement ps = sbdb.getTaxaConnection().prepareStatement("DELETE FROM " + sbdb.DBTableName(table) + " WHERE spec_id=?")) {
                    for (int id : specIDs) {
                        ps.setInt(1, id);
                        ps.executeUpdate();
                    }
                }
            }
            sbdb.updateAuditTrail("TAXON", names.toArray(new String[0]));
            sbdb.commit();
        } catch (SQLException e) {
            throw SuppressedSQLException.withoutRollback(e);
        }
        // Reached only after a successful commit, since any SQLException throws out first.
        sbdb.taxaDeleted(specIDs);
    }
}
