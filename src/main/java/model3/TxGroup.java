/*
 * Holds one taxon group's row values and, read lazily from two member tables, the IDs of its
 * member taxa and member genera. Every change first passes the write check against the group's
 * access rights, then writes through the taxa connection, and only afterwards updates the fields
 * and member sets in memory; nothing here commits. The member sets stay null until a getter or a
 * change needs them, and reload drops them so the next use reads the tables again. Member changes
 * and updateDetails notify observers every time, and updateStatus compares a workspace group with
 * the stored group it is linked to.
 */
package model3;

import com.stratadata.model3.Discipline;
import com.stratadata.model3.taxon.Genus;
import java.awt.Color;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Observable;
import java.util.Set;
import util.SBException;
import util.SBPermissionException;
import util.status.SbugsStatus;

/**
 * A taxon group (row of TXGROUP): taxa (GROUPMBR) and whole genera (GROUPMBR_GENUS), global
 * (project 0) or of a project. Observers are told when the members change.
 */
public class TxGroup extends Observable implements Comparable<TxGroup>, SbugsStatus, SBRestrictable {

    /**
     * Database the group belongs to; equals compares this instance by identity, so groups of two
     * databases never compare equal even when their IDs match.
     */
    private final SBdb db;
    private int id;
    private String name;
    private int projID;
    private String descr;
    private Color colour;
    private Audit audit;
    /**
     * Stored group that updateStatus matches a workspace group against; null means there is no
     * stored counterpart.
     */
    private TxGroup link;
    /**
     * One of the SbugsStatus colours, null until updateStatus runs.
     */
    private Color status;
    /**
     * Member taxon and genus IDs in ascending ID order; null until load reads them, and a null
     * specIDs is what marks them unread.
     */
    private Set<Integer> specIDs;
    private Set<Integer> genIDs;

    public TxGroup(SBdb db, int id, String name, String descr, int projID, Color colour) {
        this.db = db;
        this.id = id;
        this.name = name;
        this.descr = descr;
        this.projID = projID;
        this.colour = colour;
    }

    public SBdb getDatabase() {
        return db;
    }

    public int getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** Renames the group in the database. */
    public void setName(String name) throws SQLException, SBPermissionException {
        // The permission check comes before the update, so a refused rename leaves both the row
        // and the field unchanged.
        checkWrite();
        try (PreparedStatement ps = db.getTaxaConnection().prepareStatement("UPDATE " + db.DBTableName("TXGROUP") + " SET name=? WHERE grp_id=?")) {
            ps.setString(1, name);
            ps.setInt(2, id);
            ps.executeUpdate();
        }
        this.name = name;
    }

    public String getDescr() {
        return descr;
    }

    /** Writes new name, colour, project and description of the group. */
    public void updateDetails(String name, Color colour, int projID, String descr) throws SQLException, SBPermissionException, SBException {
        checkWrite();
        // The row also records the current user as modifier and the time of the call; the fields
        // change only after executeUpdate returns, so a failed write leaves the object as it was.
        try (PreparedStatement ps = db.getTaxaConnection().prepareStatement("UPDATE " + db.DBTableName("TXGROUP")
                + " SET name=?, colour=?, proj_id=?, descr=?, modifier=?, modified=? WHERE grp_id=?")) {
            ps.setString(1, name);
            // A null colour is stored as SQL NULL, otherwise as the packed ARGB int of
            // Color.getRGB; for example opaque red is stored as 0xFFFF0000.
            if (colour == null) {
                ps.setNull(2, java.sql.Types.INTEGER);
            } else {
                ps.setInt(2, colour.getRGB());
            }
            ps.setInt(3, projID);
            ps.setString(4, descr);
            ps.setInt(5, db.getUserID());
            ps.setTimestamp(6, new java.sql.Timestamp(System.currentTimeMillis()));
            ps.setInt(7, id);
            ps.executeUpdate();
        }
        this.name = name;
        this.colour = colour;
        this.projID = projID;
        this.descr = descr;
        notifyObservers();
    }

    public int getProjID() {
        return projID;
    }

    public Color getColour() {
        return colour;
    }

    /** Sets the display colour in the database. */
    public void setColour(Color colour) throws SQLException, SBPermissionException, SBException {
        checkWrite();
        // Uses the same NULL-or-ARGB encoding as updateDetails, but sets no modifier or time and
        // tells no observers.
        try (PreparedStatement ps = db.getTaxaConnection().prepareStatement("UPDATE " + db.DBTableName("TXGROUP") + " SET colour=? WHERE grp_id=?")) {
            if (colour == null) {
                ps.setNull(1, java.sql.Types.INTEGER);
            } else {
                ps.setInt(1, colour.getRGB());
            }
            ps.setInt(2, id);
            ps.executeUpdate();
        }
        this.colour = colour;
    }

    @Override
    public String getAclType() {
        return "TXGROUP";
    }

    @Override
    public int getAclID() {
        return id;
    }

    @Override
    public SBdb getAclDatabase() {
        return db;
    }


    public Audit getAudit() {
        return audit;
    }

    public void setAudit(Audit audit) {
        this.audit = audit;
    }

    public TxGroup getLink() {
        return link;
    }

    public void setLink(TxGroup link) {
        this.link = link;
    }



    /** The discipline of the group's taxa (of its first taxon), or null when it has none. */
    public Discipline getDiscipline(SBdb sbdb) throws SQLException {
        // Returns from inside the loop, so the answer is the discipline of whichever taxon the
        // list from the given sbdb yields first; an empty list falls through to null.
        for (Taxon t : sbdb.getTxGroupTaxa(this)) {
            return t.getDisc();
        }
        return null;
    }

    // ---- members

    /** Refuses changes to a group the user may not write. */
    private void checkWrite() throws SBPermissionException, SQLException {
        // The refusal message names the group by its current name.
        if (!canWrite(db, null)) {
            throw new SBPermissionException(getDeniedReason(db, "group " + name, false));
        }
    }

    private void load() {
        // Once loaded, the cached sets are used as they are, so rows written elsewhere after the
        // first read are not seen until reload.
        if (specIDs != null) {
            return;
        }
        specIDs = new LinkedHashSet<>();
        genIDs = new LinkedHashSet<>();
        try {
            // ORDER BY together with LinkedHashSet keeps the IDs in ascending order when iterated.
            read("SELECT spec_id FROM " + db.DBTableName("GROUPMBR") + " WHERE grp_id=? ORDER BY spec_id", specIDs);
            read("SELECT gen_id FROM " + db.DBTableName("GROUPMBR_GENUS") + " WHERE grp_id=? ORDER BY gen_id", genIDs);
        } catch (SQLException e) {
            // Resetting specIDs makes the next call retry the read instead of using a half-filled
            // set; the SQLException reaches callers, the getters included, unchecked as an
            // IllegalStateException.
            specIDs = null;
            throw new IllegalStateException(e);
        }
    }

    private void read(String sql, Set<Integer> into) throws SQLException {
        try (PreparedStatement ps = db.getTaxaConnection().prepareStatement(sql)) {
            // Each query takes the group ID as its only parameter; repeated IDs collapse in the
            // set.
            ps.setInt(1, id);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    into.add(rs.getInt(1));
                }
            }
        }
    }

    /** Forgets the members read, so that they are read again. */
    public void reload() {
        // Both must be cleared together, because load only tests specIDs before building both sets
        // again.
        specIDs = null;
        genIDs = null;
    }

    /**
     * Answers the live internal set, so changing it changes membership in memory without writing
     * to the database.
     */
    public Set<Integer> getSpecIDs() {
        load();
        return specIDs;
    }

    public Set<Integer> getGenIDs() {
        load();
        return genIDs;
    }

    public int getSpecSize() {
        return getSpecIDs().size();
    }

    public int getGenSize() {
        return getGenIDs().size();
    }

    /** Number of members: taxa and genera. */
    public int getSize() {
        // Loads both sets if needed; for example 12 taxa and 3 genera give 15, and taxa reached
        // only through a member genus are not counted.
        return getSpecSize() + getGenSize();
    }

    /**
     * Parameter 1 is always the group ID and parameter 2 the member ID, so every SQL passed in
     * must list them in that order.
     */
    private void change(String sql, int member) throws SQLException {
        try (PreparedStatement ps = db.getTaxaConnection().prepareStatement(sql)) {
            ps.setInt(1, id);
            ps.setInt(2, member);
            ps.executeUpdate();
        }
    }

    /** Adds the taxa not yet members. */
    public void addTaxa(Collection<Taxon> taxa) throws SQLException, SBPermissionException {
        checkWrite();
        load();
        for (Taxon t : taxa) {
            // Set.add returns false for an ID already held, including one repeated within taxa, so
            // each new member is inserted once and existing ones are skipped; the set is updated
            // before its INSERT runs.
            if (specIDs.add(t.getSpecID())) {
                change("INSERT INTO " + db.DBTableName("GROUPMBR") + " (grp_id, spec_id) VALUES (?,?)", t.getSpecID());
            }
        }
        // Observers are told even when nothing was added.
        notifyObservers();
    }

    /** Adds the genera not yet members. */
    public void addDomainGenera(Collection<Genus> genera) throws SQLException, SBPermissionException {
        checkWrite();
        load();
        for (Genus g : genera) {
            if (genIDs.add(g.getGenID())) {
                change("INSERT INTO " + db.DBTableName("GROUPMBR_GENUS") + " (grp_id, gen_id) VALUES (?,?)", g.getGenID());
            }
        }
        notifyObservers();
    }

    public void deleteTaxa(Collection<Taxon> taxa) throws SQLException, SBPermissionException {
        checkWrite();
        load();
        for (Taxon t : taxa) {
            // Only IDs the group held lead to a DELETE; taxa that are not members are ignored.
            if (specIDs.remove(t.getSpecID())) {
                change("DELETE FROM " + db.DBTableName("GROUPMBR") + " WHERE grp_id=? AND spec_id=?", t.getSpecID());
            }
        }
        notifyObservers();
    }

    public void deleteGenera(Collection<Genus> genera) throws SQLException, SBPermissionException {
        checkWrite();
        load();
        for (Genus g : genera) {
            if (genIDs.remove(g.getGenID())) {
                change("DELETE FROM " + db.DBTableName("GROUPMBR_GENUS") + " WHERE grp_id=? AND gen_id=?", g.getGenID());
            }
        }
        notifyObservers();
    }

    public void addGenera(Collection<Genus> genera) throws SQLException, SBPermissionException {
        checkWrite();
        // addDomainGenera repeats the write check and does the work.
        addDomainGenera(genera);
    }

    /**
     * Whether taxon specID is in the group, itself or through a member genus; with a synonym
     * scheme (synSchID above 0) also when its senior name or a junior synonym of it is.
     */
    public boolean isMember(int specID, int synSchID) throws SQLException {
        // Direct membership is tried first; the genus test needs db.getTaxon, so it is skipped
        // when the group has no genera.
        if (getSpecIDs().contains(specID) || (!getGenIDs().isEmpty() && inMemberGenus(specID))) {
            return true;
        }
        // With a scheme the taxon also counts through its synonymy. Example: specID 12 whose
        // senior is 7, in a group holding 7: pref becomes 7, differs from 12 and is a member, so
        // the answer is true. When getSeniorID gives 0 or less, pref stays 12 and only 12's junior
        // synonyms are tried.
        if (synSchID > 0) {
            int senior = db.getSynonymService().getSeniorID(synSchID, specID);
            int pref = senior > 0 ? senior : specID;
            if (pref != specID && (getSpecIDs().contains(pref) || inMemberGenus(pref))) {
                return true;
            }
            for (int junior : db.getSynonymService().getSynonymIDs(synSchID, pref)) {
                // specID itself was already tested above, so it is skipped among the juniors.
                if (junior != specID && (getSpecIDs().contains(junior) || inMemberGenus(junior))) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean inMemberGenus(int specID) throws SQLException {
        // A taxon the database does not find never counts as a genus member.
        Taxon t = db.getTaxon(specID);
        return t != null && getGenIDs().contains(t.getGenID());
    }

    public boolean isGenusMember(int genID) {
        return getGenIDs().contains(genID);
    }

    /** Removes every taxon (not the genera) from the group. */
    public void deleteAllTaxa() throws SQLException, SBPermissionException {
        checkWrite();
        // The rows are deleted first. If nothing was cached, load then reads an empty taxon set,
        // and clear empties a cached one, so both paths end with no taxa while the genera stay.
        try (PreparedStatement ps = db.getTaxaConnection().prepareStatement("DELETE FROM " + db.DBTableName("GROUPMBR") + " WHERE grp_id=?")) {
            ps.setInt(1, id);
            ps.executeUpdate();
        }
        load();
        specIDs.clear();
        notifyObservers();
    }

    /**
     * Removes from list (taxa or genera) the entries that are already members, so that only the
     * new ones remain.
     */
    public void removeMembers(Collection<?> list) throws SQLException {
        load();
        // Objects that are neither Taxon nor Genus stay in the list, and the list passed in must
        // support removal.
        list.removeIf(o -> (o instanceof Taxon t && specIDs.contains(t.getSpecID()))
                || (o instanceof Genus g && genIDs.contains(g.getGenID())));
    }

    /** Names of the group sets holding this group. */
    public List<String> getSets() throws SQLException {
        List<String> list = new ArrayList<>();
        // Joins the set table to its membership table; names come back alphabetically, and the
        // list is empty when no set holds the group.
        try (PreparedStatement ps = db.getTaxaConnection().prepareStatement("SELECT s.name FROM " + db.DBTableName("GROUPSET") + " s, "
                + db.DBTableName("SETMBR") + " m WHERE m.grpset_id=s.grpset_id AND m.grp_id=? ORDER BY s.name")) {
            ps.setInt(1, id);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    list.add(rs.getString(1));
                }
            }
        }
        return list;
    }

    // ---- workspace matching

    @Override
    public Color getStatus() {
        return status;
    }

    /**
     * Status of a workspace group against the group it is linked to: not stored without a link,
     * stored when both hold the same taxa, in conflict otherwise.
     */
    public void updateStatus() throws SQLException {
        if (link == null) {
            status = SbugsStatus.NOTSTORED;
            return;
        }
        Set<Integer> mine = new LinkedHashSet<>();
        // Each workspace taxon maps to the ID of the stored taxon it is linked to, or to -1 when
        // it is unlinked.
        for (Taxon t : db.getTxGroupTaxa(this, false)) {
            mine.add(t.getLink() == null ? -1 : t.getLink().getSpecID());
        }
        // Set equality ignores order and repeats: workspace taxa linked to 4 and 9, against a
        // stored group holding 9 and 4, give STORED; an unlinked taxon adds -1 and gives CONFLICT
        // when -1 is not among the stored IDs.
        status = mine.equals(link.getSpecIDs()) ? SbugsStatus.STORED : SbugsStatus.CONFLICT;
    }

    @Override
    public void notifyObservers() {
        // setChanged comes first because Observable skips notification unless the changed flag is
        // set, so every call here reaches all observers.
        setChanged();
        super.notifyObservers();
    }

    @Override
    public int compareTo(TxGroup o) {
        return String.CASE_INSENSITIVE_ORDER.compare(name, o.name);
    }

    @Override
    public boolean equals(Object o) {
        // The pattern match also rejects null; hashCode uses id alone, which agrees with this
        // because equal groups share an id.
        return o instanceof TxGroup g && g.id == id && g.db == db;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public String statusString() {
        return toString();
    }
}
