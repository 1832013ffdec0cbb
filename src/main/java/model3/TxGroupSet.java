/*
 * Holds one group set's row values and its member groups in memory as an ordered list. update
 * validates the new members, rewrites the set row and its membership rows in list order and
 * commits, then replaces the fields; removeGroup deletes one membership row and drops that group
 * from the list. Membership and duplicate queries delegate to the member groups. updateStatus
 * compares a workspace set's members, through their links, position by position with those of the
 * set it is linked to, and changes notify observers every time.
 */
package model3;

import java.awt.Color;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Set;
import model3.exception.SuppressedSQLException;
import util.status.SbugsStatus;

/**
 * A set of taxon groups (row of GROUPSET, members in SETMBR), ordered or not, global (project 0)
 * or of a project.
 */
public class TxGroupSet extends Observable implements Comparable<TxGroupSet>, SbugsStatus, SBRestrictable {

    private final SBdb db;
    private final int id;
    private String name;
    private String descr;
    private int projID;
    private boolean ordered;
    /**
     * Member groups in set order; the constructor and update copy the list they are given, so
     * later changes to the caller's list do not reach it.
     */
    private LinkedList<TxGroup> groups;
    /**
     * Stored set that updateStatus compares a workspace set against; null means there is no stored
     * counterpart.
     */
    private TxGroupSet link;
    private Color status;

    public TxGroupSet(SBdb db, int id, String name, String descr, int projID, boolean ordered, List<TxGroup> groups) {
        this.db = db;
        this.id = id;
        this.name = name;
        this.descr = descr;
        this.projID = projID;
        this.ordered = ordered;
        this.groups = new LinkedList<>(groups);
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

    public String getDescr() {
        return descr;
    }

    public int getProjID() {
        return projID;
    }

    public boolean isOrdered() {
        return ordered;
    }

    @Override
    public String getAclType() {
        return "GROUPSET";
    }

    @Override
    public int getAclID() {
        return id;
    }

    @Override
    public SBdb getAclDatabase() {
        return db;
    }


    /** The member groups, in set order (a LinkedList). */
    public List<TxGroup> getGroups() throws SQLException {
        // Answers the internal list itself, not a copy, so changing it changes the members in
        // memory without touching the database.
        return groups;
    }

    public TxGroupSet getLink() {
        return link;
    }

    public void setLink(TxGroupSet link) {
        this.link = link;
    }



    /** Writes new values and members of the set. */
    public void update(String name, int projID, List<TxGroup> groups, boolean ordered, String descr)
            throws SQLException, util.SBPermissionException, util.SBException {
        // The permission check and the positive-ID check of every group both run before any write,
        // so a refused or invalid update leaves the database and the fields unchanged; a null
        // group is reported as "Group null".
        if (!canWrite(db, null)) {
            throw new util.SBPermissionException(getDeniedReason(db, "group set " + name, false));
        }
        for (TxGroup g : groups) {
            if (g == null || g.getID() <= 0) {
                throw new util.SBException("Group " + g + " of set " + name + " is not stored");
            }
        }
        try (PreparedStatement ps = db.getTaxaConnection().prepareStatement("UPDATE " + db.DBTableName("GROUPSET")
                + " SET name=?, descr=?, proj_id=?, ordered=?, usrid=?, updated=? WHERE grpset_id=?")) {
            ps.setString(1, name);
            ps.setString(2, descr);
            ps.setInt(3, projID);
            ps.setBoolean(4, ordered);
            ps.setInt(5, db.getUserID());
            ps.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
            ps.setInt(7, id);
            ps.executeUpdate();
        }
        // Membership rows are rewritten before the commit, so the row update and the new members
        // are committed together.
        writeMembers(db, id, groups);
        db.commit();
        this.name = name;
        this.projID = projID;
        this.groups = new LinkedList<>(groups);
        this.ordered = ordered;
        this.descr = descr;
        notifyObservers();
    }

    static void writeMembers(SBdb db, int id, List<TxGroup> groups) throws SQLException {
        // All membership rows are deleted first, then one row per group is inserted with seq
        // counting from 0 in list order: groups [A, B, C] get seq 0, 1, 2. An empty list leaves
        // the set with no members, and nothing is committed here.
        try (PreparedStatement ps = db.getTaxaConnection().prepareStatement("DELETE FROM " + db.DBTableName("SETMBR") + " WHERE grpset_id=?")) {
            ps.setInt(1, id);
            ps.executeUpdate();
        }
        try (PreparedStatement ps = db.getTaxaConnection().prepareStatement("INSERT INTO " + db.DBTableName("SETMBR") + " (grpset_id, grp_id, seq) VALUES (?,?,?)")) {
            int seq = 0;
            for (TxGroup g : groups) {
                ps.setInt(1, id);
                ps.setInt(2, g.getID());
                ps.setInt(3, seq++);
                ps.executeUpdate();
            }
        }
    }

    /** Whether taxon specID is in one of the groups (see TxGroup.isMember). */
    public boolean isMember(int specID, int synSchID) throws SQLException {
        // Stops at the first group holding the taxon; an empty set never matches.
        for (TxGroup g : groups) {
            if (g.isMember(specID, synSchID)) {
                return true;
            }
        }
        return false;
    }

    public boolean isGroupMember(int grpID) {
        return groups.stream().anyMatch(g -> g.getID() == grpID);
    }

    /** Takes group grpID out of the set, in the database. */
    public void removeGroup(int grpID) throws util.SBException {
        // A refusal and any SQLException both surface as SBException, and nothing is committed
        // here.
        try (PreparedStatement ps = db.getTaxaConnection().prepareStatement("DELETE FROM " + db.DBTableName("SETMBR") + " WHERE grpset_id=? AND grp_id=?")) {
            if (!canWrite(db, null)) {
                throw new util.SBException(getDeniedReason(db, "group set " + name, false));
            }
            ps.setInt(1, id);
            ps.setInt(2, grpID);
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new util.SBException("Group not removed from set " + name + ": " + e.getMessage(), e);
        }
        // Reached only after the delete succeeded; every held group with that ID is removed from
        // the list.
        groups.removeIf(g -> g.getID() == grpID);
        notifyObservers();
    }

    /** Taxa that stand in more than one of the groups. */
    public static List<Taxon> findDuplicateTaxa(SBdb db, Collection<TxGroup> groups) {
        // A spec ID seen for the first time is only recorded; a later sighting adds the taxon
        // unless dups already holds an equal one. Example: groups {5, 8}, {8}, {8} give a single
        // entry, taxon 8, with entries in the order their duplicates are first found.
        Set<Integer> seen = new HashSet<>();
        List<Taxon> dups = new ArrayList<>();
        for (TxGroup g : groups) {
            for (Taxon t : db.getTxGroupTaxa(g)) {
                if (!seen.add(t.getSpecID()) && !dups.contains(t)) {
                    dups.add(t);
                }
            }
        }
        return dups;
    }

    @Override
    public Color getStatus() {
        return status;
    }

    /**
     * Status of a workspace set against the set it is linked to: not stored without a link,
     * stored when the member groups are linked to the members of the linked set, in conflict
     * otherwise.
     */
    public void updateStatus() throws SQLException {
        if (link == null) {
            status = SbugsStatus.NOTSTORED;
            return;
        }
        // Each member maps to its linked stored group's ID, or to -1 when unlinked. Lists compare
        // by position, so order counts: members linked to [3, 4] against a linked set holding [4,
        // 3] give CONFLICT, and so does a different count.
        List<Integer> mine = new ArrayList<>();
        for (TxGroup g : groups) {
            mine.add(g.getLink() == null ? -1 : g.getLink().getID());
        }
        List<Integer> theirs = new ArrayList<>();
        for (TxGroup g : link.getGroups()) {
            theirs.add(g.getID());
        }
        status = mine.equals(theirs) ? SbugsStatus.STORED : SbugsStatus.CONFLICT;
    }

    @Override
    public void notifyObservers() {
        // setChanged comes first because Observable skips notification unless the changed flag is
        // set.
        setChanged();
        super.notifyObservers();
    }

    @Override
    public int compareTo(TxGroupSet o) {
        return String.CASE_INSENSITIVE_ORDER.compare(name, o.name);
    }

    @Override
    public boolean equals(Object o) {
        // Equal sets need the same id and the same SBdb instance; hashCode uses id alone, which
        // agrees with this.
        return o instanceof TxGroupSet s && s.id == id && s.db == db;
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
