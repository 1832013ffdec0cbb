package com.stratadata.model3.user;

import com.stratadata.model3.Discipline;
import java.awt.Color;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import model3.Smpdtl;
import model3.Well;
import model3.WellInterp;
import util.SBException;
import model3.Audit;
import model3.SBdb;

/**
 * A person in table USERDEF: a registered user (privilege &gt; 0) or an analyst only (0).
 * <p>
 * Privilege bits: 1 read, 2 write (standard user), 4 restricted to own discipline,
 * 0x40 super user, 0x400 key user, 0x4000 no data export.
 */
public class Userdef extends User implements Comparable<Userdef> {

    /**
     * The flags combine by OR: 0x3 reads and writes, 0x43 adds super user, and 0x4003 is a
     * standard user without export.
     */
    public static final int PRIV_READ = 0x1;
    public static final int PRIV_WRITE = 0x2;
    public static final int PRIV_DISC_ONLY = 0x4;
    public static final int PRIV_SUPER = 0x40;
    public static final int PRIV_KEY = 0x400;
    public static final int PRIV_NO_EXPORT = 0x4000;

    private final SBdb sbdb;
    private String sysName;
    private Color colour;
    private String pwd;
    private int priv;
    private Audit audit;
    /** the matching user of the database, for a workspace user */
    private Userdef link;

    /**
     * A null sysName or pwd is kept as an empty string; colour and audit may be null.
     */
    public Userdef(SBdb sbdb, int usrID, String abr, String name, String sysName, Discipline discipline,
            Color colour, String pwd, int priv, Audit audit) {
        super(usrID, abr, name, discipline);
        this.sbdb = sbdb;
        this.sysName = sysName == null ? "" : sysName;
        this.colour = colour;
        this.pwd = pwd == null ? "" : pwd;
        this.priv = priv;
        this.audit = audit;
    }

    /** Reads a user from a USERDEF row. */
    public static Userdef read(SBdb sbdb, ResultSet rs) throws SQLException {
        // A NULL column gives a null colour rather than black, because getInt answers 0 for NULL.
        int colourValue = rs.getInt("colour");
        // wasNull reports only the column read last, so it must come right after getInt.
        Color colour = rs.wasNull() ? null : new Color(colourValue);
        String disc = rs.getString("disc");
        Audit audit = new Audit(rs.getInt("creator"), rs.getTimestamp("created"), rs.getInt("modifier"), rs.getTimestamp("modified"));
        // Only the first character of disc names the discipline. A NULL or empty column gives no
        // discipline.
        return new Userdef(sbdb, rs.getInt("user_id"), rs.getString("abr"), rs.getString("name"), rs.getString("sysname"),
                disc == null || disc.isEmpty() ? null : Discipline.getDisc(disc.charAt(0)), colour,
                rs.getString("password"), rs.getInt("priv"), audit);
    }

    public int getUsrID() {
        return userID;
    }

    public String getSysName() {
        return sysName;
    }

    public Color getColour() {
        return colour;
    }

    public String getPwd() {
        return pwd;
    }

    public int getPriv() {
        return priv;
    }

    public Audit getAudit() {
        return audit;
    }

    /** @return whether the user may look but not change data */
    public boolean isReadOnly() {
        // Only the write bit counts, so both 0x1 (read only) and 0 (an analyst) are read-only.
        return (priv & PRIV_WRITE) == 0;
    }

    public static boolean canReadData(int priv) {
        return (priv & PRIV_READ) != 0;
    }

    public static boolean isStandardUser(int priv) {
        return (priv & PRIV_WRITE) != 0;
    }

    public static boolean isKeyUser(int priv) {
        return (priv & PRIV_KEY) != 0;
    }

    public static boolean isSuperUser(int priv) {
        return (priv & PRIV_SUPER) != 0;
    }

    public static boolean isDisciplineRestricted(int priv) {
        return (priv & PRIV_DISC_ONLY) != 0;
    }

    /**
     * Export is allowed unless the 0x4000 bit is set, so a priv of 0 may export.
     */
    public static boolean canExportData(int priv) {
        return (priv & PRIV_NO_EXPORT) == 0;
    }

    /**
     * Changes the user's details, in the database when the model is connected.
     */
    public void update(String abr, String name, String sysName, Discipline discipline, Color colour, String pwd, int priv)
            throws SQLException, util.SBException {
        // Without a connected database only the fields change, and the audit stays as it was.
        if (sbdb != null && sbdb.isConnected()) {
            try (PreparedStatement ps = sbdb.getDatabase().prepareStatement("UPDATE " + sbdb.DBTableName("USERDEF")
                    + " SET abr=?, name=?, sysname=?, disc=?, colour=?, password=?, priv=?, modifier=?, modified=? WHERE user_id=?")) {
                ps.setString(1, abr);
                ps.setString(2, name);
                ps.setString(3, sysName);
                // The discipline is stored as its one-character code, which read() takes back.
                ps.setString(4, discipline == null ? null : String.valueOf(discipline.getChar()));
                if (colour == null) {
                    ps.setNull(5, java.sql.Types.INTEGER);
                } else {
                    // Alpha is masked off and only 24-bit RGB is stored. For example, opaque red
                    // 0xFFFF0000 is stored as 0xFF0000.
                    ps.setInt(5, colour.getRGB() & 0xFFFFFF);
                }
                ps.setString(6, pwd);
                ps.setInt(7, priv);
                // The modifier is the model's current user, not the person being changed.
                ps.setInt(8, sbdb.getUserID());
                ps.setTimestamp(9, new Timestamp(System.currentTimeMillis()));
                ps.setInt(10, userID);
                ps.executeUpdate();
            }
            // The creator and creation time are kept. Only the modifier and modification time are
            // renewed.
            audit = new Audit(audit.getCreator(), audit.getCreated(), sbdb.getUserID(), new Date());
        }
        // The fields are set only after the write has succeeded; if executeUpdate throws, they
        // keep their old values.
        this.abr = abr;
        this.name = name;
        this.sysName = sysName == null ? "" : sysName;
        this.discipline = discipline;
        this.colour = colour;
        this.pwd = pwd == null ? "" : pwd;
        this.priv = priv;
    }

    /** @return whether the person has analyses */
    public boolean hasAnalyses() throws SQLException {
        // count answers 0 without a connected database, so these checks answer false then.
        return count("SELECT COUNT(*) FROM " + sbdb.DBTableName("ANALY_HDR") + " WHERE usrid=?", 1) > 0;
    }

    /** @return whether interpreted data (intervals, comments, events) refer to the person */
    public boolean hasIGD() throws SQLException {
        // The IGD tables bind the person's id to both analyst columns, hence two parameters.
        return count("SELECT COUNT(*) FROM " + sbdb.DBTableName("IGD") + " WHERE top_analyst=? OR base_analyst=?", 2) > 0
                || count("SELECT COUNT(*) FROM " + sbdb.DBTableName("IGD_LSTRAT") + " WHERE top_analyst=? OR base_analyst=?", 2) > 0
                || count("SELECT COUNT(*) FROM " + sbdb.DBTableName("BCMMNTS") + " WHERE analyst=?", 1) > 0
                || count("SELECT COUNT(*) FROM " + sbdb.DBTableName("EVENTS") + " WHERE analyst=?", 1) > 0;
    }

    /** @return the number of audit records (users and interpretation rows) naming the person */
    public int getCountAudit() throws SQLException {
        int n = 0;
        for (String table : new String[]{"USERDEF", "IGD_SCH", "IGD", "IGD_LSTRAT", "IGD_ENV", "SQPICK"}) {
            // A row counts once even when it names the person as both creator and modifier. Counts
            // from different tables add up.
            n += count("SELECT COUNT(*) FROM " + sbdb.DBTableName(table) + " WHERE creator=? OR modifier=?", 2);
        }
        return n;
    }

    /** @return the wells in which the person has analyses */
    public List<Well> getWellOccs() throws SQLException, SBException {
        List<Well> wells = new ArrayList<>();
        // A wellID of 0 means there is no well parameter, so the person's id fills the only one.
        for (int wellID : ids("SELECT DISTINCT well_id FROM " + sbdb.DBTableName("ANALY_HDR") + " WHERE usrid=?", 0)) {
            Well w = sbdb.getWell(wellID);
            // Wells the model does not return are left out.
            if (w != null) {
                wells.add(w);
            }
        }
        return wells;
    }

    /** @return the wells holding analysis suites (analyst headers) of the person */
    public List<Well> getAnalystHeaders() throws SQLException, SBException {
        return getWellOccs();
    }

    /** @return the person's analyses in a well */
    public List<Smpdtl> getWellAnalyses(Well well) throws SQLException, SBException {
        // Analyses are matched by abbreviation, not by id.
        return well.getAnalyses(null, abr, 0);
    }

    /** @return the well's interpretation versions with intervals picked by the person */
    public List<WellInterp> getWellIGDInterps(Well well) throws SQLException, SBException {
        // The LinkedHashSet drops interpretations found in both tables and keeps the order in
        // which they were first found.
        Set<Integer> ids = new LinkedHashSet<>();
        ids.addAll(ids("SELECT DISTINCT interp_id FROM " + sbdb.DBTableName("IGD")
                + " WHERE well_id=? AND (top_analyst=? OR base_analyst=?)", well.getWellID()));
        ids.addAll(ids("SELECT DISTINCT interp_id FROM " + sbdb.DBTableName("IGD_LSTRAT")
                + " WHERE well_id=? AND (top_analyst=? OR base_analyst=?)", well.getWellID()));
        return interps(well, ids);
    }

    /** @return the well's interpretation versions with biostratigraphic comments by the person */
    public List<WellInterp> getWellBiocomInterps(Well well) throws SQLException, SBException {
        return interps(well, new LinkedHashSet<>(ids("SELECT DISTINCT interp_id FROM " + sbdb.DBTableName("BCMMNTS")
                + " WHERE well_id=? AND analyst=?", well.getWellID())));
    }

    private List<WellInterp> interps(Well well, Set<Integer> ids) throws SQLException, SBException {
        List<WellInterp> list = new ArrayList<>();
        // With no ids the well's interpretations are not loaded at all.
        if (ids.isEmpty()) {
            return list;
        }
        well.loadInterps();
        for (int id : ids) {
            WellInterp wi;
            try {
                wi = well.getInterp(id);
            } catch (util.SBException e) {
                throw new SQLException(e.getMessage(), e);
            }
            // Ids the well has no interpretation for are skipped.
            if (wi != null) {
                list.add(wi);
            }
        }
        return list;
    }

    /**
     * Runs a query of ids; its parameters are wellID (when &gt; 0) and then the person's id for
     * every remaining parameter.
     */
    private List<Integer> ids(String sql, int wellID) throws SQLException {
        List<Integer> list = new ArrayList<>();
        // Without a connected database the result is empty.
        if (sbdb == null || !sbdb.isConnected()) {
            return list;
        }
        try (PreparedStatement ps = sbdb.getDatabase().prepareStatement(sql)) {
            // The statement says how many parameters there are. For an IGD query with a well there
            // are 3: the well id, then the person's id twice.
            int n = ps.getParameterMetaData().getParameterCount();
            int i = 1;
            if (wellID > 0) {
                ps.setInt(i++, wellID);
            }
            for (; i <= n; i++) {
                ps.setInt(i, userID);
            }
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    list.add(rs.getInt(1));
                }
            }
        }
        return list;
    }

    private int count(String sql, int nParams) throws SQLException {
        if (sbdb == null || !sbdb.isConnected()) {
            return 0;
        }
        try (PreparedStatement ps = sbdb.getDatabase().prepareStatement(sql)) {
            // Every parameter gets the person's id, so nParams must equal the number of ? in sql.
            for (int i = 1; i <= nParams; i++) {
                ps.setInt(i, userID);
            }
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getInt(1) : 0;
            }
        }
    }

    /** @return the matching database user of a workspace user, or null */
    public Userdef getLink() {
        return link;
    }

    public void setLink(Userdef link) {
        this.link = link;
    }

    /**
     * Makes a linked workspace user take the abbreviation and name of its database user.
     */
    public void setFromLink() {
        // Without a link nothing changes.
        if (link != null) {
            this.abr = link.getAbr();
            this.name = link.getName();
        }
    }

    /** @return a detached copy of the user's id, abbreviation, name and discipline */
    public User getUserCopy() {
        return new User(userID, abr, name, discipline);
    }

    /**
     * Puts a database user into a workspace: the workspace user with the same abbreviation,
     * else a new copy of it, linked to the database user.
     *
     * @return the workspace user
     */
    public static Userdef copyToWorkspace(SBdb ws, Userdef user) throws SQLException {
        // The workspace user is found by abbreviation.
        Userdef wsUser = ws.getUser(user.getAbr());
        if (wsUser == null) {
            // The workspace copy gets no password and privilege 0, which makes it an analyst only.
            wsUser = ws.addUser(user.getAbr(), user.getName(), user.getSysName(), user.getDiscipline(), user.getColour(), "", 0);
        }
        // The link is set even on an existing workspace user, and it replaces any earlier link.
        wsUser.setLink(user);
        return wsUser;
    }

    @Override
    public int compareTo(Userdef o) {
        // Case is ignored, so "abc" and "ABC" compare equal. A null abbreviation sorts as empty,
        // which is first.
        return String.CASE_INSENSITIVE_ORDER.compare(abr == null ? "" : abr, o.abr == null ? "" : o.abr);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Userdef)) {
            return false;
        }
        Userdef u = (Userdef) o;
        // The same id in a different SBdb (a workspace and a database) makes a different user.
        return u.userID == userID && u.sbdb == sbdb;
    }

    @Override
    public int hashCode() {
        // The hash uses the id only. This fits equals, because equal users share an id.
        return userID;
    }

    @Override
    public String toString() {
        return abr + " - " + name;
    }
}
