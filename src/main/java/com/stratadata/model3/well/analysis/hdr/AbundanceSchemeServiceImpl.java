/*
 * Loads abundance schemes with their entries from ABNSCHME and ABNSCHMBR, writes new or changed
 * ones back and commits, and counts where a scheme is used. Usage counts take one of two paths:
 * with no database on sbdb they walk the workspace's wells in memory, otherwise they run COUNT
 * queries over ANALY_HDR and TAXONOCC. The links map lives only in this object and pairs a
 * workspace scheme ID with the database scheme chosen for it. SQL failures in the scheme methods
 * are rethrown unchecked, while the usage methods pass SQLException on.
 */
package com.stratadata.model3.well.analysis.hdr;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import model3.AnalystHeader;
import model3.SBdb;
import model3.Smpdtl;
import model3.TaxonOcc;
import model3.Well;
import model3.exception.SuppressedSQLException;

/**
 * Abundance schemes of a database (ABNSCHME, ABNSCHMBR), their usage by analyst suites
 * (ANALY_HDR.ABNSCH_ID) and occurrences, and, in a workspace, the database scheme each one is
 * matched to. A workspace's suites and analyses are held by its wells, and counted there.
 */
public class AbundanceSchemeServiceImpl implements AbundanceSchemeService {

    private final SBdb sbdb;
    /**
     * Keyed by workspace scheme ID; a value is a database scheme, and a missing key means no
     * match. Nothing here stores it.
     */
    private final Map<Integer, AbundanceScheme> links = new HashMap<>();

    public AbundanceSchemeServiceImpl(SBdb sbdb) {
        this.sbdb = sbdb;
    }

    /**
     * Runs the scheme query with the given WHERE or ORDER BY tail and its positional args, then,
     * for each scheme row, reruns the entry query with that scheme's ID. Entries come back ordered
     * by seq, so the list order matches what writeEntries stored.
     */
    private List<AbundanceScheme> query(String where, Object... args) {
        List<AbundanceScheme> list = new ArrayList<>();
        try (PreparedStatement ps = sbdb.getTaxaConnection().prepareStatement("SELECT scheme_id, name FROM "
                + sbdb.DBTableName("ABNSCHME") + where);
                PreparedStatement pe = sbdb.getTaxaConnection().prepareStatement("SELECT name, abr, cnt, outval FROM "
                        + sbdb.DBTableName("ABNSCHMBR") + " WHERE scheme_id=? ORDER BY seq")) {
            for (int i = 0; i < args.length; i++) {
                ps.setObject(i + 1, args[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    AbundanceSchemeImpl s = new AbundanceSchemeImpl(rs.getInt(1));
                    s.setName(rs.getString(2));
                    // Rebinding the one parameter reuses pe for every scheme instead of preparing
                    // a statement per row.
                    pe.setInt(1, s.getAbnSchID());
                    try (ResultSet re = pe.executeQuery()) {
                        while (re.next()) {
                            s.addEntry(new AbundanceScheme.AbundanceSchemeEntry(re.getString(1), re.getString(2), re.getInt(3), re.getInt(4)));
                        }
                    }
                    list.add(s);
                }
            }
        } catch (SQLException e) {
            throw SuppressedSQLException.withoutRollback(e);
        }
        return list;
    }

    @Override
    public Optional<AbundanceScheme> findAbundanceScheme(Integer abnSchID) {
        if (abnSchID == null) {
            return Optional.empty();
        }
        return query(" WHERE scheme_id=?", abnSchID).stream().findFirst();
    }

    @Override
    public List<AbundanceScheme> getAllAbundanceSchemes() {
        return query(" ORDER BY name");
    }

    /** The scheme with the lowest ID, or null when there is none. */
    @Override
    public AbundanceScheme getDefaultAbundanceScheme() {
        // Loads every scheme with its entries and keeps the one with the lowest ID, so the cost
        // grows with the number of schemes.
        return query(" ORDER BY scheme_id").stream().findFirst().orElse(null);
    }

    /**
     * Replaces the stored entries of scheme id: deletes them all, then inserts the scheme's
     * entries with seq 0, 1, 2 and so on in list order. An empty entry list leaves the scheme with
     * no entries. No commit here; the callers commit.
     */
    private void writeEntries(int id, AbundanceScheme scheme) throws SQLException {
        try (PreparedStatement ps = sbdb.getTaxaConnection().prepareStatement("DELETE FROM " + sbdb.DBTableName("ABNSCHMBR") + " WHERE scheme_id=?")) {
            ps.setInt(1, id);
            ps.executeUpdate();
        }
        try (PreparedStatement ps = sbdb.getTaxaConnection().prepareStatement("INSERT INTO " + sbdb.DBTableName("ABNSCHMBR")
                + " (scheme_id, seq, name, abr, cnt, outval) VALUES (?,?,?,?,?,?)")) {
            int seq = 0;
            for (AbundanceScheme.AbundanceSchemeEntry e : scheme.getEntries()) {
                ps.setInt(1, id);
                ps.setInt(2, seq++);
                ps.setString(3, e.entryName());
                ps.setString(4, e.abr());
                ps.setInt(5, e.lowBound());
                ps.setInt(6, e.outputVal());
                ps.executeUpdate();
            }
        }
    }

    @Override
    public AbundanceScheme addAbundanceScheme(AbundanceScheme scheme) {
        // Inserts the header row with the current user and time, reads the generated scheme_id,
        // writes the entries under it, logs an audit line and commits; the scheme passed in keeps
        // its own ID.
        try (PreparedStatement ps = sbdb.getTaxaConnection().prepareStatement("INSERT INTO " + sbdb.DBTableName("ABNSCHME")
                + " (name, usrid, updated) VALUES (?,?,?)", Statement.RETURN_GENERATED_KEYS)) {
            ps.setString(1, scheme.getName());
            ps.setInt(2, sbdb.getUserID());
            ps.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
            ps.executeUpdate();
            int id;
            try (ResultSet rs = ps.getGeneratedKeys()) {
                rs.next();
                id = rs.getInt(1);
            }
            writeEntries(id, scheme);
            sbdb.updateAuditTrail("ABNSCHEME", new String[]{"INSERT " + scheme.getName()});
            sbdb.commit();
            // Reloading after the commit gives back the stored name and entries in seq order;
            // orElseThrow raises NoSuchElementException if the new row cannot be read.
            return findAbundanceScheme(id).orElseThrow();
        } catch (SQLException e) {
            throw SuppressedSQLException.withoutRollback(e);
        }
    }

    @Override
    public void updateAbundanceScheme(AbundanceScheme scheme) {
        try (PreparedStatement ps = sbdb.getTaxaConnection().prepareStatement("UPDATE " + sbdb.DBTableName("ABNSCHME")
                + " SET name=?, usrid=?, updated=? WHERE scheme_id=?")) {
            ps.setString(1, scheme.getName());
            ps.setInt(2, sbdb.getUserID());
            ps.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
            ps.setInt(4, scheme.getAbnSchID());
            ps.executeUpdate();
            writeEntries(scheme.getAbnSchID(), scheme);
            sbdb.commit();
        } catch (SQLException e) {
            throw SuppressedSQLException.withoutRollback(e);
        }
    }

    /** The analyst suites of a workspace's wells (held in memory) that use scheme abnSchID. */
    private List<AnalystHeader> workspaceHeaders(int abnSchID) throws SQLException {
        List<AnalystHeader> list = new ArrayList<>();
        // Walks every well from sbdb's iterator and keeps the suites whose scheme ID equals
        // abnSchID; an ID no suite uses gives an empty list.
        Iterator<Well> it = sbdb.getWellIterator();
        while (it.hasNext()) {
            for (AnalystHeader h : it.next().getAnalystHeaders()) {
                if (h.getAbnSchID() == abnSchID) {
                    list.add(h);
                }
            }
        }
        return list;
    }

    /** Subjective abundances recorded in a workspace's analyses of suites using scheme abnSchID. */
    private List<String> workspaceAbundances(int abnSchID) throws SQLException {
        List<String> list = new ArrayList<>();
        // Suites are gathered first so each analysis is kept or skipped by whether its header is
        // among them; List.contains compares with the headers' equals.
        List<AnalystHeader> headers = workspaceHeaders(abnSchID);
        Iterator<Well> it = sbdb.getWellIterator();
        try {
            while (it.hasNext()) {
                for (Smpdtl d : it.next().getAnalyses(null, null, 0)) {
                    if (headers.contains(d.getHeader())) {
                        for (TaxonOcc o : d.getOccurUnsorted()) {
                            // Null and empty abundances are skipped, as the IS NOT NULL AND <> ''
                            // test does on the database path; repeats are kept, one per
                            // occurrence.
                            if (o.getSubAbund() != null && !o.getSubAbund().isEmpty()) {
                                list.add(o.getSubAbund());
                            }
                        }
                    }
                }
            }
        } catch (util.SBException e) {
            // The workspace's own exception is wrapped so callers see SQLException on both paths.
            throw new SQLException(e.getMessage(), e);
        }
        return list;
    }

    /** Number of analyst suites using scheme abnSchID. */
    public int countAnalystHeaderUsages(int abnSchID) throws SQLException {
        // No database means a workspace: suites are counted in memory instead of by query.
        if (sbdb.getDatabase() == null) {
            return workspaceHeaders(abnSchID).size();
        }
        try (PreparedStatement ps = sbdb.getTaxaConnection().prepareStatement("SELECT COUNT(*) FROM " + sbdb.DBTableName("ANALY_HDR") + " WHERE abnsch_id=?")) {
            ps.setInt(1, abnSchID);
            try (ResultSet rs = ps.executeQuery()) {
                rs.next();
                return rs.getInt(1);
            }
        }
    }

    /** Number of occurrences recording abbreviation abr in suites using scheme abnSchID. */
    private int countAbr(int abnSchID, String abr) throws SQLException {
        if (sbdb.getDatabase() == null) {
            // Case is ignored on both paths: equalsIgnoreCase here, UPPER on both sides in SQL.
            // abr is compared as given, without trimming.
            return (int) workspaceAbundances(abnSchID).stream().filter(a -> a.equalsIgnoreCase(abr)).count();
        }
        try (PreparedStatement ps = sbdb.getTaxaConnection().prepareStatement("SELECT COUNT(*) FROM " + sbdb.DBTableName("TAXONOCC") + " o, "
                + sbdb.DBTableName("ANALY_HDR") + " h WHERE o.analy_id=h.analy_id AND h.abnsch_id=? AND UPPER(o.subabund)=UPPER(?)")) {
            ps.setInt(1, abnSchID);
            ps.setString(2, abr);
            try (ResultSet rs = ps.executeQuery()) {
                rs.next();
                return rs.getInt(1);
            }
        }
    }

    /** Whether occurrences record a subjective abundance in suites using scheme abnSchID. */
    public boolean hasAbnSchemeOccs(int abnSchID) throws SQLException {
        if (sbdb.getDatabase() == null) {
            return !workspaceAbundances(abnSchID).isEmpty();
        }
        try (PreparedStatement ps = sbdb.getTaxaConnection().prepareStatement("SELECT COUNT(*) FROM " + sbdb.DBTableName("TAXONOCC") + " o, "
                + sbdb.DBTableName("ANALY_HDR") + " h WHERE o.analy_id=h.analy_id AND h.abnsch_id=? AND o.subabund IS NOT NULL AND o.subabund<>''")) {
            ps.setInt(1, abnSchID);
            try (ResultSet rs = ps.executeQuery()) {
                rs.next();
                return rs.getInt(1) > 0;
            }
        }
    }

    /**
     * For each abbreviation of original that updated no longer has, the number of occurrences
     * recording it in suites using the scheme.
     */
    public HashMap<String, Integer> getUpdatedClassOccurrences(AbundanceScheme original, AbundanceScheme updated) throws SQLException {
        // Each entry of original whose abbreviation getIndex cannot find in updated (trimmed, any
        // case) is counted under original's ID. E.g. original A, C, R and updated A, R give one
        // key, C, mapped to the number of occurrences recording C. Entries renamed but keeping
        // their abbreviation are not listed.
        HashMap<String, Integer> map = new HashMap<>();
        for (AbundanceScheme.AbundanceSchemeEntry e : original.getEntries()) {
            if (updated.getIndex(e.abr()) < 0) {
                map.put(e.abr(), countAbr(original.getAbnSchID(), e.abr()));
            }
        }
        return map;
    }

    /** ID of the database scheme that workspace scheme abnSchID is matched to, or null. */
    public Integer getLink(int abnSchID) {
        AbundanceScheme s = links.get(abnSchID);
        return s == null ? null : s.getAbnSchID();
    }

    public AbundanceScheme getLinkObject(int abnSchID) {
        return links.get(abnSchID);
    }

    public void setLink(int abnSchID, AbundanceScheme dbScheme) {
        // Passing null clears the match, so getLink then answers null.
        if (dbScheme == null) {
            links.remove(abnSchID);
        } else {
            links.put(abnSchID, dbScheme);
        }
    }
}
