package model3;

import com.stratadata.model3.Discipline;
import com.stratadata.model3.SystemPreferences;
import com.stratadata.model3.db.BasicConnectionFactory;
import com.stratadata.model3.db.ConnectionDetails;
import com.stratadata.model3.db.DBType;
import com.stratadata.model3.external.WebServiceDescriptionService;
import com.stratadata.model3.user.UserService;
import com.stratadata.model3.user.Userdef;
import java.awt.Color;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLNonTransientConnectionException;
import java.sql.SQLRecoverableException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.DefaultComboBoxModel;
import model3.exception.SuppressedSQLException;
import model3.project.Project;
import model3.project.WellList;
import model3.project.WellListService;
import util.SBException;
import util.SBPermissionException;
import util.exception.SqlCache;

/**
 * Base layer of {@link SBdb}: the connection and database type, commit and rollback, table
 * names, the logged-in user and the other users, access lists, projects and well lists,
 * database preferences and the audit trail.
 * <p>
 * An SBdb without a connection is a workspace: an in-memory model (e.g. of an import file) whose
 * users are kept in memory.
 */
public abstract class SBdbConnectionPart extends Observable {

    private static final Logger LOGGER = Logger.getLogger(SBdbConnectionPart.class.getName());

    /** Version of the data model; stored connections are for one version. */
    public static final String MODEL_VERSION = "3.0";

    /** The discipline characters, in organiser order. */
    public static final char[] discArr = {'M', 'N', 'P', 'A'};

    /** Names of the data types, indexed by data type code. */
    public static final String[] dTypeNames = DataType.names();

    private static final String PREF_AUDITTRAIL = "AUDITTRAIL";

    /** The database this workspace was made for, or null. */
    protected final SBdb parentDb;

    private BasicConnectionFactory connectionFactory;
    private Connection database;
    private DBType dbType = DBType.H2;
    private String schema;

    private Userdef user;
    private Map<Integer, Userdef> users;
    private final List<Userdef> wsUsers = new ArrayList<>();
    private int nextWsUserID = 1;
    private UserService userService;

    private Map<Integer, Project> projects;
    private final Map<Integer, WellList> wellLists = new HashMap<>();
    private WellListService wellListService;

    private Map<String, Integer> acmCache;
    private Map<String, Set<Integer>> aclCache;

    private Boolean auditTrail;
    private WebServiceDescriptionService webServiceDescriptionService;

    protected SBdbConnectionPart() {
        this.parentDb = null;
    }

    /**
     * A workspace (not connected) made for the database other: it works as other's user.
     */
    protected SBdbConnectionPart(SBdb other) {
        this.parentDb = other;
    }

    // ------------------------------------------------------------------ connection

    /**
     * Opens (or opens again) the database through the factory.
     */
    public void connect(BasicConnectionFactory factory) throws SQLException {
        if (database != null) {
            close();
        }
        this.connectionFactory = factory;
        this.dbType = factory.getConnectionDetails().getDBType();
        // The factory's connection is stored wrapped by SqlCache.recording, not as the driver
        // returned it.
        this.database = SqlCache.recording(factory.getConnection());
        // SQL Server's tables are in dbo; the others use the connection's default schema
        this.schema = dbType == DBType.MSSQLSERVER ? "dbo" : null;
        // Caches are dropped before the preferences load, so nothing read from a previous
        // connection survives a reconnect.
        clearCaches();
        SystemPreferences.getInstance().load((SBdb) this);
    }

    /** Closes the connection, if any; errors are only logged. */
    public void close() {
        if (database != null) {
            try {
                database.close();
            } catch (SQLException ex) {
                LOGGER.log(Level.WARNING, "Error closing database", ex);
            }
            // The field is cleared even when close fails, so after close() the model counts as a
            // workspace: isWorkspace() turns true and the user, project and preference methods
            // take their in-memory branches.
            database = null;
        }
    }

    public boolean isConnected() {
        try {
            return database != null && !database.isClosed();
        } catch (SQLException ex) {
            // If the state can't be read, the connection counts as lost.
            return false;
        }
    }

    /** @return whether this model is an in-memory workspace (no connection) */
    public boolean isWorkspace() {
        return database == null;
    }

    public Connection getDatabase() {
        return database;
    }

    public ConnectionDetails getConnectionDetails() {
        // A workspace has no factory and so no connection details.
        return connectionFactory == null ? null : connectionFactory.getConnectionDetails();
    }

    public DBType getDBType() {
        return dbType;
    }

    /** @return the schema holding the tables, or null for the default one */
    public String getSchema() {
        return schema;
    }

    /** @return the variable-length character column type of the database */
    public String getDBCharType() {
        return dbType == DBType.ORACLE ? "VARCHAR2" : "VARCHAR";
    }

    /**
     * @return the name to use in SQL for a table (upper case, lower case on PostgreSQL, with the
     * schema when there is one)
     */
    public String DBTableName(String table) {
        // For example, "Wells" gives "wells" on PostgreSQL, "WELLS" on H2 and "dbo.WELLS" on SQL
        // Server.
        String name = dbType == DBType.POSTGRESQL ? table.toLowerCase() : table.toUpperCase();
        return schema == null ? name : schema + "." + name;
    }

    /**
     * @return the SQL adapted to the database (H2 and the others take the program's SQL as it is)
     */
    public String modQuery(String sql) {
        return sql;
    }

    /** @return a date literal for SQL */
    public String DBDate(Date date) {
        // SimpleDateFormat formats in the JVM's default time zone, so the literal shows local
        // time.
        String s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
        switch (dbType) {
            case MSSQLSERVER:
                return "'" + s + "'";
            case ORACLE:
                return "TO_DATE('" + s + "','YYYY-MM-DD HH24:MI:SS')";
            default:
                return "TIMESTAMP '" + s + "'";
        }
    }

    public void commit() throws SQLException {
        if (database != null) {
            database.commit();
        }
    }

    /** Rolls the transaction back; errors are only logged. */
    public void doRollback() {
        if (database != null) {
            try {
                database.rollback();
            } catch (SQLException ex) {
                LOGGER.log(Level.WARNING, "Error rolling back", ex);
            }
        }
    }

    /** @return whether the error means the connection to the server was lost */
    public boolean isNetworkError(SQLException ex) {
        // Errors are walked along the getNextException chain, because a driver may report the
        // connection loss only on a chained error. SQLState class "08" is the standard
        // connection-exception class.
        for (SQLException e = ex; e != null; e = e.getNextException()) {
            if (e instanceof SQLRecoverableException || e instanceof SQLNonTransientConnectionException) {
                return true;
            }
            if (e.getSQLState() != null && e.getSQLState().startsWith("08")) {
                return true;
            }
        }
        return false;
    }

    /** @return whether the database has a SOUNDEX function */
    public boolean hasSoundex() {
        return dbType != DBType.POSTGRESQL;
    }

    /** @return the data model revision stored in DBVERSION */
    /** Database errors are passed on unchecked (SuppressedSQLException). */
    public String getDataModelRevision() {
        try (Statement stmt = database.createStatement();
                ResultSet rs = stmt.executeQuery("SELECT version, revision FROM " + DBTableName("DBVERSION"))) {
            if (rs.next()) {
                // The two columns are joined with a dot, e.g. version "3" and revision 4 give
                // "3.4". An empty table gives MODEL_VERSION.
                return rs.getString(1) + "." + rs.getInt(2);
            }
        } catch (SQLException e) {
            throw SuppressedSQLException.withoutRollback(e);
        }
        return MODEL_VERSION;
    }

    /** Drops everything read from the database, so it is read again when next needed. */
    public void refresh() {
        clearCaches();
        notifyObservers();
    }

    /** Tells every observer (the model counts as changed whenever it notifies). */
    @Override
    public void notifyObservers(Object arg) {
        // Observable ignores notifyObservers unless setChanged was called first, so every
        // notification is marked as a change. refresh() reaches this override too, because the
        // no-argument notifyObservers passes null to this method.
        setChanged();
        super.notifyObservers(arg);
    }

    /** Drops what was read from the database; each part drops its own too. */
    protected void clearCaches() {
        users = null;
        projects = null;
        wellLists.clear();
        acmCache = null;
        aclCache = null;
        auditTrail = null;
    }

    /**
     * @return the number of rows in each of the tables DialogDBInfo lists, comma separated
     */
    public String getDatabaseInfo() {
        String[] tables = {"WELLS", "PROJECT", "WELLIST", "SAMPLES", "SMPDTL", "TAXONOCC", "SBIMAGE", "INTERP",
            "AGE_TRACE", "IGD", "IGD_ENV", "EVENTS", "BCMMNTS", "SQPICK", "INTCMMNTS", "FAULTS", "LOG_CURVE",
            "USERDEF", "SPECIES", "GENUS", "CATEGORY", "TXGROUP", "IGD_SCH", "CMPSTD", "ENV_SCH", "AGE_CURVE",
            "CHART", "CHTBLOCK", "CHTPANL", "CHARTCORR"};
        StringBuilder sb = new StringBuilder();
        for (String table : tables) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            // The counts follow the order of the array above, 30 numbers in all. DialogDBInfo
            // relies on that order.
            sb.append(count("SELECT COUNT(*) FROM " + DBTableName(table), null));
        }
        return sb.toString();
    }

    /**
     * @return the number of wells, groups, sets, charts, block, panel and correlation templates
     * of a project, comma separated
     */
    public String getProjectInfo(Integer projID) {
        StringBuilder sb = new StringBuilder();
        // Wells are counted distinctly across the project's lists, so a well in two lists counts
        // once. The result holds seven numbers.
        sb.append(count("SELECT COUNT(DISTINCT m.well_id) FROM " + DBTableName("WELLIST_MBR") + " m, "
                + DBTableName("WELLIST") + " l WHERE m.wellist_id=l.wellist_id AND l.proj_id=?", projID));
        for (String table : new String[]{"TXGROUP", "GROUPSET", "CHART", "CHTBLOCK", "CHTPANL", "CHARTCORR"}) {
            sb.append(',').append(count("SELECT COUNT(*) FROM " + DBTableName(table) + " WHERE proj_id=?", projID));
        }
        return sb.toString();
    }

    private int count(String sql, Integer param) {
        try (PreparedStatement ps = database.prepareStatement(sql)) {
            if (param != null) {
                ps.setInt(1, param);
            }
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getInt(1) : 0;
            }
        } catch (SQLException ex) {
            // A failed count is logged and reads as 0, so one missing table doesn't stop the
            // others. A 0 can therefore also mean an error.
            LOGGER.log(Level.FINE, "Count failed: " + sql, ex);
            return 0;
        }
    }

    // ------------------------------------------------------------------ disciplines and data types

    /** @return the abbreviation of a discipline character */
    public static String getDiscAbr(char discID) {
        Discipline d = Discipline.getDisc(discID);
        return d == null ? "" : d.getAbr(true);
    }

    /** @return the discipline character of a data type, '\0' if it has none */
    public static char dt2discID(int dataType) {
        DataType dt = DataType.get(dataType);
        return dt == null ? '\0' : dt.getDiscID();
    }

    /** @return whether the data type belongs to an interpretation version */
    public static boolean isInterpDataType(int dataType) throws SBException {
        return DataType.getChecked(dataType).isInterp();
    }

    /**
     * @return whether the current user is restricted to another discipline than discID (and so
     * may not change its data)
     */
    public boolean restrictedToDiscID(char discID) {
        Userdef u = getUser();
        // A user without a discipline, or without the restriction privilege, is never restricted.
        // No logged-in user means no restriction either.
        return u != null && Userdef.isDisciplineRestricted(u.getPriv()) && u.getDiscipline() != null
                && u.getDiscipline().getChar() != discID;
    }

    /** @return whether the current user is restricted to another discipline than disc */
    public boolean restrictedToDiscID(Discipline disc) {
        return disc != null && restrictedToDiscID(disc.getChar());
    }

    /** @return the adjective of a discipline character (e.g. "Palynological") */
    public static String getDiscAdj(char discID) {
        Discipline d = Discipline.getDisc(discID);
        return d == null ? "" : d.getAdj();
    }

    // ------------------------------------------------------------------ users

    /** @return the id of the logged-in user, 0 if none */
    public int getUserID() {
        Userdef u = getUser();
        return u == null ? 0 : u.getUsrID();
    }

    /** @return the logged-in user (a workspace's is its database's), or null */
    public Userdef getUser() {
        // A workspace with nobody logged in acts as its database's user, so ids written into its
        // audits match the database.
        if (user == null && parentDb != null) {
            return parentDb.getUser();
        }
        return user;
    }

    /** @return the id of the user with the abbreviation, 0 if none */
    public int getUserID(String abr) throws SQLException {
        Userdef u = getUser(abr);
        return u == null ? 0 : u.getUsrID();
    }

    /** @return the user with the id, or null */
    public Userdef getUser(int userID) throws SQLException {
        if (isWorkspace()) {
            for (Userdef u : wsUsers) {
                if (u.getUsrID() == userID) {
                    return u;
                }
            }
            return null;
        }
        return loadUsers().get(userID);
    }

    /** @return the user with the abbreviation (ignoring case), or null */
    public Userdef getUser(String abr) throws SQLException {
        if (abr == null) {
            return null;
        }
        for (Userdef u : getUsers()) {
            if (abr.trim().equalsIgnoreCase(u.getAbr())) {
                return u;
            }
        }
        return null;
    }

    /** @return all users and analysts, in abbreviation order */
    public List<Userdef> getUsers() throws SQLException {
        List<Userdef> list = new ArrayList<>(isWorkspace() ? wsUsers : loadUsers().values());
        Collections.sort(list);
        return list;
    }

    private Map<Integer, Userdef> loadUsers() throws SQLException {
        if (users == null) {
            Map<Integer, Userdef> map = new LinkedHashMap<>();
            try (Statement stmt = database.createStatement();
                    ResultSet rs = stmt.executeQuery("SELECT * FROM " + DBTableName("USERDEF") + " ORDER BY abr")) {
                while (rs.next()) {
                    Userdef u = Userdef.read((SBdb) this, rs);
                    map.put(u.getUsrID(), u);
                }
            }
            users = map;
            // The logged-in user is re-pointed to the freshly read object, so getUser() returns
            // the same instance as the users map and not an older copy.
            if (user != null && map.containsKey(user.getUsrID())) {
                user = map.get(user.getUsrID());
            }
        }
        return users;
    }

    public synchronized UserService getUserService() {
        if (userService == null) {
            userService = new UserService((SBdb) this);
        }
        return userService;
    }

    /**
     * @param sysName a system (login) name
     * @return the registered user with that system name (ignoring case), or null
     */
    public Userdef getDefaultUser(String sysName) throws SQLException {
        if (sysName == null || sysName.isEmpty()) {
            return null;
        }
        for (Userdef u : getUsers()) {
            // Only registered users (priv > 0) match, because analysts can't log in.
            if (u.getPriv() > 0 && sysName.equalsIgnoreCase(u.getSysName())) {
                return u;
            }
        }
        return null;
    }

    /**
     * Logs a registered user in.
     *
     * @param login the user's abbreviation or system name
     * @param password the user's password (compared ignoring case); may be empty for a user
     * without one
     * @throws SBException when there is no such registered user or the password is wrong
     */
    public void login(String login, String password) throws SQLException, SBException {
        Userdef found = null;
        if (login != null && !login.trim().isEmpty()) {
            // The login is tried as an abbreviation first. If that finds nobody, or only an
            // analyst (priv <= 0), it is tried again as a system name.
            found = getUser(login);
            if (found == null || found.getPriv() <= 0) {
                found = getDefaultUser(login.trim());
            }
        }
        if (found == null || found.getPriv() <= 0) {
            throw new SBException("Unknown user: " + login);
        }
        // A null stored password and a null given password both count as empty, so a user without
        // a password logs in with an empty one.
        String stored = found.getPwd() == null ? "" : found.getPwd();
        String given = password == null ? "" : password;
        if (!stored.equalsIgnoreCase(given)) {
            throw new SBException("Invalid password for user " + found.getAbr());
        }
        this.user = found;
    }

    /**
     * Adds a person (registered user when priv &gt; 0, else analyst only).
     *
     * @return the new user
     */
    public Userdef addUser(String abr, String name, String sysName, Discipline disc, Color colour, String pwd, int priv)
            throws SQLException {
        if (isWorkspace()) {
            // Workspace ids come from a local counter. The audit records the current user, which
            // for a workspace can be the parent database's user.
            Userdef u = new Userdef((SBdb) this, nextWsUserID++, abr, name, sysName, disc, colour, pwd, priv,
                    new Audit(getUserID(), new Date(), 0, null));
            wsUsers.add(u);
            return u;
        }
        Timestamp now = new Timestamp(System.currentTimeMillis());
        int id;
        try (PreparedStatement ps = database.prepareStatement("INSERT INTO " + DBTableName("USERDEF")
                + " (abr, name, sysname, disc, colour, password, priv, creator, created) VALUES (?,?,?,?,?,?,?,?,?)",
                Statement.RETURN_GENERATED_KEYS)) {
            ps.setString(1, abr);
            ps.setString(2, name);
            ps.setString(3, sysName == null ? "" : sysName);
            ps.setString(4, disc == null ? null : String.valueOf(disc.getChar()));
            if (colour == null) {
                ps.setNull(5, java.sql.Types.INTEGER);
            } else {
                // Only the RGB bits are stored and the alpha byte is dropped, e.g. opaque red
                // 0xFFFF0000 is stored as 0xFF0000 = 16711680. readXMLUsers reads this back with
                // new Color(int), which makes it opaque again.
                ps.setInt(5, colour.getRGB() & 0xFFFFFF);
            }
            ps.setString(6, pwd == null ? "" : pwd);
            ps.setInt(7, priv);
            // The creator is 0 when nobody is logged in.
            ps.setInt(8, getUserID());
            ps.setTimestamp(9, now);
            ps.executeUpdate();
            try (ResultSet rs = ps.getGeneratedKeys()) {
                rs.next();
                id = rs.getInt(1);
            }
        }
        // The users cache is dropped so that getUser(id) below reads the new row back from
        // USERDEF.
        users = null;
        updateAuditTrail("USERDEF", new String[]{"INSERT " + abr});
        return getUser(id);
    }

    /**
     * Copies a user of db into this workspace, keeping its id.
     */
    public void fillUser(SBdb db, int userID) throws SQLException {
        Userdef u = db.getUser(userID);
        if (u != null && getUser(userID) == null) {
            // The copy gets an empty password and priv 0, so in the workspace it is only an
            // analyst and can't log in.
            wsUsers.add(new Userdef((SBdb) this, u.getUsrID(), u.getAbr(), u.getName(), u.getSysName(), u.getDiscipline(),
                    u.getColour(), "", 0, u.getAudit()));
            // The counter stays above every kept id, so later workspace users don't collide, e.g.
            // copying user 7 makes the next new id at least 8.
            nextWsUserID = Math.max(nextWsUserID, userID + 1);
        }
    }

    // ------------------------------------------------------------------ users in workspace files

    /**
     * The given users as the Users element of a workspace file: one User element each, with its
     * id, abbreviation, name, discipline letter and colour.
     */
    protected static org.jdom2.Element writeXMLUsers(Collection<Userdef> users) {
        org.jdom2.Element e = new org.jdom2.Element("Users");
        for (Userdef u : users) {
            org.jdom2.Element x = new org.jdom2.Element("User")
                    .setAttribute("id", Integer.toString(u.getUsrID()))
                    .setAttribute("abr", u.getAbr() == null ? "" : u.getAbr())
                    .setAttribute("name", u.getName() == null ? "" : u.getName());
            if (u.getDiscipline() != null) {
                x.setAttribute("disc", String.valueOf(u.getDiscipline().getChar()));
            }
            if (u.getColour() != null) {
                x.setAttribute("colour", Integer.toString(u.getColour().getRGB() & 0xFFFFFF));
            }
            e.addContent(x);
        }
        return e;
    }

    /**
     * Adds the users of a workspace file's Users element to this workspace, keeping their ids; a
     * user whose id or abbreviation is already there is skipped.
     */
    protected void readXMLUsers(org.jdom2.Element users) throws SQLException {
        for (org.jdom2.Element x : users.getChildren("User")) {
            // A missing or non-numeric id attribute makes parseInt throw NumberFormatException,
            // and the users read before it stay added.
            int id = Integer.parseInt(x.getAttributeValue("id"));
            String abr = x.getAttributeValue("abr", "");
            // Users are matched by id or by abbreviation, so a file's user never replaces one
            // already in the workspace.
            if (getUser(id) != null || getUser(abr) != null) {
                continue;
            }
            String disc = x.getAttributeValue("disc");
            String colour = x.getAttributeValue("colour");
            wsUsers.add(new Userdef((SBdb) this, id, abr, x.getAttributeValue("name", ""), "",
                    disc == null || disc.isEmpty() ? null : Discipline.getDisc(disc.charAt(0)),
                    colour == null ? null : new Color(Integer.parseInt(colour)), "", 0, new Audit()));
            nextWsUserID = Math.max(nextWsUserID, id + 1);
        }
    }

    /**
     * Deletes a person by abbreviation; the logged-in user can't be deleted.
     */
    public void deleteUser(String abr) throws SQLException, SBPermissionException {
        Userdef u = getUser(abr);
        if (u == null) {
            return;
        }
        // The checks run in this order: self-deletion first, then write permission, then the
        // super-user rule for registered users. The first one that fails decides the message.
        if (u.getUsrID() == getUserID()) {
            throw new SBPermissionException("You cannot delete yourself.");
        }
        if (!SBRestrictable.canWrite((SBdb) this)) {
            throw new SBPermissionException(SBRestrictable.getDeniedReason(false));
        }
        // Deleting an analyst needs only write permission. Deleting a registered user also needs a
        // logged-in super user.
        if (u.getPriv() > 0 && (getUser() == null || !Userdef.isSuperUser(getUser().getPriv()))) {
            throw new SBPermissionException("Only a super user can delete a registered user.");
        }
        // In a workspace the user is only removed from memory. No access lists are touched and
        // nothing is audited.
        if (isWorkspace()) {
            wsUsers.remove(u);
            return;
        }
        try (PreparedStatement ps = database.prepareStatement("DELETE FROM " + DBTableName("USERDEF") + " WHERE user_id=?")) {
            ps.setInt(1, u.getUsrID());
            ps.executeUpdate();
        }
        // The user's access-list rows go too, so no list keeps a dangling user id. aclCache is
        // dropped below for the same reason.
        try (PreparedStatement ps = database.prepareStatement("DELETE FROM " + DBTableName("ACL") + " WHERE user_id=?")) {
            ps.setInt(1, u.getUsrID());
            ps.executeUpdate();
        }
        users = null;
        aclCache = null;
        updateAuditTrail("USERDEF", new String[]{"DELETE " + abr});
    }

    /**
     * @return whether two analysts can be merged into one: false when both have an analysis suite
     * of the same well, discipline and number (in the loaded wells of a workspace, else in the
     * database)
     */
    public boolean checkAnalystConflicts(int userID1, int userID2) throws SQLException {
        if (userID1 == userID2) {
            return true;
        }
        if (isWorkspace()) {
            SBdb ws = (SBdb) this;
            for (int i = 0; i < ws.getnLoadedWells(); i++) {
                Set<String> suites1 = new HashSet<>();
                Set<String> suites2 = new HashSet<>();
                for (AnalystHeader h : ws.getWellAt(i).getAnalystHeaders()) {
                    // Suites are keyed by discipline and number only, and the sets are rebuilt for
                    // each well. Equal suites in different wells are therefore no conflict, which
                    // matches the well_id join in the SQL branch.
                    String suite = h.getDiscID() + "/" + h.getAnalyNumber();
                    if (h.getAnalystUsrid() == userID1) {
                        suites1.add(suite);
                    } else if (h.getAnalystUsrid() == userID2) {
                        suites2.add(suite);
                    }
                }
                suites1.retainAll(suites2);
                if (!suites1.isEmpty()) {
                    return false;
                }
            }
            return true;
        }
        String sql = "SELECT COUNT(*) FROM " + DBTableName("ANALY_HDR") + " a, " + DBTableName("ANALY_HDR") + " b"
                + " WHERE a.well_id=b.well_id AND a.disc_id=b.disc_id AND a.analy_no=b.analy_no AND a.usrid=? AND b.usrid=?";
        try (PreparedStatement ps = database.prepareStatement(sql)) {
            ps.setInt(1, userID1);
            ps.setInt(2, userID2);
            try (ResultSet rs = ps.executeQuery()) {
                // The self-join counts pairs of suites with the same well, discipline and number,
                // one owned by each user. Any such pair blocks the merge.
                return !rs.next() || rs.getInt(1) == 0;
            }
        }
    }

    // ------------------------------------------------------------------ access control

    private static String aclKey(String type, int id) {
        // The type is upper-cased so that "well" and "WELL" share one entry, e.g. aclKey("well",
        // 12) gives "WELL:12". The stored obj_type is upper-cased to match.
        return type.toUpperCase() + ":" + id;
    }

    private synchronized void loadAcl() {
        // acmCache being null is the signal for both maps. They are filled together and cleared
        // together in clearCaches.
        if (acmCache != null) {
            return;
        }
        Map<String, Integer> acm = new HashMap<>();
        Map<String, Set<Integer>> acl = new HashMap<>();
        // A workspace gets empty maps, so every object there reads as mode 0 with no access list.
        if (!isWorkspace()) {
            try (Statement stmt = database.createStatement()) {
                try (ResultSet rs = stmt.executeQuery("SELECT obj_type, obj_id, acm FROM " + DBTableName("ACM"))) {
                    while (rs.next()) {
                        acm.put(aclKey(rs.getString(1), rs.getInt(2)), rs.getInt(3));
                    }
                }
                try (ResultSet rs = stmt.executeQuery("SELECT obj_type, obj_id, user_id FROM " + DBTableName("ACL"))) {
                    while (rs.next()) {
                        acl.computeIfAbsent(aclKey(rs.getString(1), rs.getInt(2)), k -> new HashSet<>()).add(rs.getInt(3));
                    }
                }
            } catch (SQLException ex) {
                LOGGER.log(Level.WARNING, "Can't read access lists", ex);
                // On failure both caches stay null, so the next call tries the database again.
                throw SuppressedSQLException.withoutRollback(ex);
            }
        }
        acmCache = acm;
        aclCache = acl;
    }

    /** @return the stored access mode of an object, 0 (public read/write) if none */
    public synchronized int getAcmValue(String type, int id) {
        loadAcl();
        Integer acm = acmCache.get(aclKey(type, id));
        return acm == null ? 0 : acm;
    }

    /** @return whether the user is in the object's access list */
    public synchronized boolean isInAcl(String type, int id, int userID) {
        loadAcl();
        Set<Integer> ids = aclCache.get(aclKey(type, id));
        return ids != null && ids.contains(userID);
    }

    /** @return the users in the object's access list */
    public Collection<Userdef> getAcl(String type, int id) throws SQLException {
        Set<Integer> ids;
        // The ids are taken under the lock, but the users are resolved outside it, because getUser
        // may query USERDEF.
        synchronized (this) {
            loadAcl();
            ids = aclCache.get(aclKey(type, id));
        }
        List<Userdef> list = new ArrayList<>();
        if (ids != null) {
            // Iterating a TreeSet returns the list in user-id order. Ids with no user any more are
            // left out.
            for (Integer uid : new TreeSet<>(ids)) {
                Userdef u = getUser(uid);
                if (u != null) {
                    list.add(u);
                }
            }
        }
        return list;
    }

    /** Replaces the object's access list. */
    public void storeAcl(String type, int id, Set<Userdef> acl) throws SQLException {
        // The list is replaced by deleting and then inserting, and there is no commit here. A null
        // or empty set leaves the object with no access list.
        try (PreparedStatement ps = database.prepareStatement("DELETE FROM " + DBTableName("ACL") + " WHERE obj_type=? AND obj_id=?")) {
            ps.setString(1, type.toUpperCase());
            ps.setInt(2, id);
            ps.executeUpdate();
        }
        Set<Integer> ids = new HashSet<>();
        if (acl != null) {
            try (PreparedStatement ps = database.prepareStatement("INSERT INTO " + DBTableName("ACL") + " (obj_type, obj_id, user_id) VALUES (?,?,?)")) {
                for (Userdef u : acl) {
                    ps.setString(1, type.toUpperCase());
                    ps.setInt(2, id);
                    ps.setInt(3, u.getUsrID());
                    ps.executeUpdate();
                    ids.add(u.getUsrID());
                }
            }
        }
        synchronized (this) {
            // loadAcl first makes sure the cache exists. If it has to read, it already sees the
            // rows just written on this connection, and the put below then agrees with them.
            loadAcl();
            aclCache.put(aclKey(type, id), ids);
        }
    }

    /** Stores the object's access mode. */
    public void storeAcm(String type, int id, int acm) throws SQLException {
        try (PreparedStatement ps = database.prepareStatement("DELETE FROM " + DBTableName("ACM") + " WHERE obj_type=? AND obj_id=?")) {
            ps.setString(1, type.toUpperCase());
            ps.setInt(2, id);
            ps.executeUpdate();
        }
        // Mode 0 is the default when no row exists, so it is never stored. The cache still records
        // 0 explicitly.
        if (acm != 0) {
            try (PreparedStatement ps = database.prepareStatement("INSERT INTO " + DBTableName("ACM") + " (obj_type, obj_id, acm) VALUES (?,?,?)")) {
                ps.setString(1, type.toUpperCase());
                ps.setInt(2, id);
                ps.setInt(3, acm);
                ps.executeUpdate();
            }
        }
        synchronized (this) {
            loadAcl();
            acmCache.put(aclKey(type, id), acm);
        }
    }

    // ------------------------------------------------------------------ projects

    private Map<Integer, Project> loadProjects() throws SQLException {
        if (projects == null) {
            Map<Integer, Project> map = new LinkedHashMap<>();
            // A workspace has no projects. The empty map is cached like a loaded one.
            if (!isWorkspace()) {
                try (Statement stmt = database.createStatement();
                        ResultSet rs = stmt.executeQuery("SELECT proj_id, name, descrip FROM " + DBTableName("PROJECT") + " ORDER BY name")) {
                    while (rs.next()) {
                        map.put(rs.getInt(1), new Project(rs.getInt(1), rs.getString(2), rs.getString(3)));
                    }
                }
            }
            projects = map;
        }
        return projects;
    }

    /** @return all projects (a new list the caller may sort) */
    public List<Project> getProjects() throws SuppressedSQLException {
        try {
            // A copy is returned, so sorting or changing it leaves the cache untouched.
            return new ArrayList<>(loadProjects().values());
        } catch (SQLException ex) {
            throw SuppressedSQLException.withoutRollback(ex);
        }
    }

    /** @return the project with the id, or null */
    public Project getProject(int projID) throws SQLException {
        return loadProjects().get(projID);
    }

    /** @return the project with the id, or null (also for a null id) */
    public Project getProject(Integer projID) throws SQLException {
        return projID == null ? null : getProject(projID.intValue());
    }

    /** @return the project with the name (ignoring case), or null */
    public Project getProject(String name) throws SuppressedSQLException {
        for (Project p : getProjects()) {
            if (p.getName().equalsIgnoreCase(name)) {
                return p;
            }
        }
        return null;
    }

    public int getnProjects() throws SuppressedSQLException {
        return getProjects().size();
    }

    /**
     * Fills a combo box with the projects in name order, after "&lt;none&gt;" when includeDefault.
     */
    public void loadProjectCombo(DefaultComboBoxModel model, boolean includeDefault) throws SQLException {
        if (includeDefault) {
            model.addElement("<none>");
        }
        List<Project> list = getProjects();
        Collections.sort(list);
        for (Project p : list) {
            model.addElement(p);
        }
    }

    /**
     * Adds a project with one well list of the same name.
     */
    /** Adds a project; a project without a name is refused. */
    public Project addProject(String name, String description) throws SQLException, util.InvalidFieldException, SBPermissionException {
        if (name == null || name.trim().isEmpty()) {
            throw new util.InvalidFieldException("The project has no name");
        }
        int id;
        try (PreparedStatement ps = database.prepareStatement("INSERT INTO " + DBTableName("PROJECT")
                + " (name, descrip, creator, created) VALUES (?,?,?,?)", Statement.RETURN_GENERATED_KEYS)) {
            ps.setString(1, name);
            ps.setString(2, description);
            ps.setInt(3, getUserID());
            ps.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
            ps.executeUpdate();
            try (ResultSet rs = ps.getGeneratedKeys()) {
                rs.next();
                id = rs.getInt(1);
            }
        }
        Project project = new Project(id, name, description);
        // The cache is updated in place instead of being reloaded. The new project also gets its
        // first well list, named as the project.
        loadProjects().put(id, project);
        addWellList(name, description, id);
        updateAuditTrail("PROJECT", new String[]{"INSERT " + name});
        return project;
    }

    /**
     * Deletes a project and its well lists (not the wells). Its taxon groups and sets are
     * deleted, or else made global.
     */
    public void deleteProject(int projID, boolean deleteGroups, boolean deleteSets) throws SQLException {
        // Well lists and their members go first. Permission and data errors from that step surface
        // as SQLException.
        for (WellList wl : getWellListService().getWellLists(projID)) {
            try {
                deleteWellList(wl.getID());
            } catch (SBException | SBPermissionException e) {
                throw new SQLException(e.getMessage(), e);
            }
        }
        // Set members are removed before their sets. When sets are kept, a null statement makes
        // execute skip this step, and the sets are moved to proj_id 0 (global) instead.
        execute(deleteSets ? "DELETE FROM " + DBTableName("SETMBR") + " WHERE grpset_id IN (SELECT grpset_id FROM "
                + DBTableName("GROUPSET") + " WHERE proj_id=?)" : null, projID);
        execute((deleteSets ? "DELETE FROM " : "UPDATE ") + DBTableName("GROUPSET") + (deleteSets ? "" : " SET proj_id=0")
                + " WHERE proj_id=?", projID);
        // Group members are removed from GROUPMBR, GROUPMBR_GENUS and SETMBR before the groups
        // themselves. SETMBR is matched by grp_id, so sets outside the project also lose these
        // groups.
        if (deleteGroups) {
            execute("DELETE FROM " + DBTableName("GROUPMBR") + " WHERE grp_id IN (SELECT grp_id FROM "
                    + DBTableName("TXGROUP") + " WHERE proj_id=?)", projID);
            execute("DELETE FROM " + DBTableName("GROUPMBR_GENUS") + " WHERE grp_id IN (SELECT grp_id FROM "
                    + DBTableName("TXGROUP") + " WHERE proj_id=?)", projID);
            execute("DELETE FROM " + DBTableName("SETMBR") + " WHERE grp_id IN (SELECT grp_id FROM "
                    + DBTableName("TXGROUP") + " WHERE proj_id=?)", projID);
        }
        execute((deleteGroups ? "DELETE FROM " : "UPDATE ") + DBTableName("TXGROUP") + (deleteGroups ? "" : " SET proj_id=0")
                + " WHERE proj_id=?", projID);
        // The project row is deleted last, after everything that refers to it. Nothing here
        // commits.
        execute("DELETE FROM " + DBTableName("PROJECT") + " WHERE proj_id=?", projID);
        Project p = loadProjects().remove(projID);
        updateAuditTrail("PROJECT", new String[]{"DELETE " + (p == null ? projID : p.getName())});
    }

    private void execute(String sql, int param) throws SQLException {
        // A null statement is a no-op, which lets callers pick a step conditionally.
        if (sql == null) {
            return;
        }
        try (PreparedStatement ps = database.prepareStatement(sql)) {
            ps.setInt(1, param);
            ps.executeUpdate();
        }
    }

    // ------------------------------------------------------------------ well lists

    public synchronized WellListService getWellListService() {
        if (wellListService == null) {
            wellListService = new WellListService((SBdb) this);
        }
        return wellListService;
    }

    /**
     * @return the one object for a well list row (so listeners on it are kept)
     */
    public synchronized WellList getWellListObject(int id, int projID, String name, String descrip) {
        // One object per well-list id, so listeners attached to it keep getting events.
        // clearCaches drops these objects, and later calls then create new ones.
        WellList wl = wellLists.get(id);
        if (wl == null) {
            wl = new WellList(id, projID, name, descrip);
            wellLists.put(id, wl);
        }
        return wl;
    }

    /** Adds a well list to a project; a list without a name is refused. */
    public WellList addWellList(String name, String description, int projID) throws SQLException, util.InvalidFieldException, SBPermissionException {
        if (name == null || name.trim().isEmpty()) {
            throw new util.InvalidFieldException("The well list has no name");
        }
        int id;
        try (PreparedStatement ps = database.prepareStatement("INSERT INTO " + DBTableName("WELLIST")
                + " (proj_id, name, descrip) VALUES (?,?,?)", Statement.RETURN_GENERATED_KEYS)) {
            ps.setInt(1, projID);
            ps.setString(2, name);
            ps.setString(3, description);
            ps.executeUpdate();
            try (ResultSet rs = ps.getGeneratedKeys()) {
                rs.next();
                id = rs.getInt(1);
            }
        }
        WellList wl = getWellListObject(id, projID, name, description);
        Project p = getProject(projID);
        if (p != null) {
            p.fireWellListsChanged();
        }
        return wl;
    }

    public void deleteWellList(int wellListID) throws SQLException, SBException, SBPermissionException {
        // The list is looked up before its rows are deleted, because its project id is needed
        // afterwards to notify the project.
        WellList wl = getWellListService().getWellList(wellListID);
        // Members are deleted before the list row that they refer to.
        execute("DELETE FROM " + DBTableName("WELLIST_MBR") + " WHERE wellist_id=?", wellListID);
        execute("DELETE FROM " + DBTableName("WELLIST") + " WHERE wellist_id=?", wellListID);
        synchronized (this) {
            wellLists.remove(wellListID);
        }
        if (wl != null) {
            Project p = getProject(wl.getProjID());
            if (p != null) {
                p.fireWellListsChanged();
            }
        }
    }

    /**
     * @return the project's default well list: its first (oldest) one; when it has none and
     * create is true, a new one named as the project
     */
    public WellList getDefaultWellList(int projID, boolean create) throws SQLException {
        WellList first = null;
        for (WellList wl : getWellListService().getWellLists(projID)) {
            // The lowest id is taken as the oldest list, which works only because ids grow as
            // lists are added.
            if (first == null || wl.getID() < first.getID()) {
                first = wl;
            }
        }
        if (first == null && create) {
            Project p = getProject(projID);
            if (p != null) {
                try {
                    first = addWellList(p.getName(), p.getDescription(), projID);
                } catch (util.InvalidFieldException | SBPermissionException e) {
                    throw new SQLException(e.getMessage(), e);
                }
            }
        }
        return first;
    }

    /** Database errors are passed on unchecked (SuppressedSQLException). */
    public WellList getDefaultWellList(int projID) {
        try {
            return getDefaultWellList(projID, false);
        } catch (SQLException e) {
            throw SuppressedSQLException.withoutRollback(e);
        }
    }

    /**
     * Adds wells to a well list (those already in it are skipped) and commits.
     */
    public void addWellsToWellList(List<Well> wells, int wellListID) throws SQLException, SBPermissionException {
        List<Well> added = new ArrayList<>();
        for (Well well : wells) {
            if (insertMember(well.getWellID(), wellListID)) {
                added.add(well);
            }
        }
        // Unlike the single-well variant, this method commits. Listeners hear once, about the
        // newly added wells only, and not at all when every well was already a member.
        commit();
        WellList wl = getWellListService().getWellList(wellListID);
        if (wl != null && !added.isEmpty()) {
            wl.fireWellsAdded(added);
        }
    }

    public void addWellToWellList(Well well, int wellListID) throws SQLException, SBPermissionException {
        if (insertMember(well.getWellID(), wellListID)) {
            WellList wl = getWellListService().getWellList(wellListID);
            if (wl != null) {
                wl.fireWellAdded(well);
            }
        }
    }

    private boolean insertMember(int wellID, int wellListID) throws SQLException {
        try (PreparedStatement ps = database.prepareStatement("SELECT COUNT(*) FROM " + DBTableName("WELLIST_MBR")
                + " WHERE wellist_id=? AND well_id=?")) {
            ps.setInt(1, wellListID);
            ps.setInt(2, wellID);
            try (ResultSet rs = ps.executeQuery()) {
                // An existing membership is not inserted a second time. The caller then fires no
                // event for that well.
                if (rs.next() && rs.getInt(1) > 0) {
                    return false;
                }
            }
        }
        try (PreparedStatement ps = database.prepareStatement("INSERT INTO " + DBTableName("WELLIST_MBR")
                + " (wellist_id, well_id) VALUES (?,?)")) {
            ps.setInt(1, wellListID);
            ps.setInt(2, wellID);
            ps.executeUpdate();
        }
        return true;
    }

    public void removeWellsFromWellList(List<Well> wells, int wellListID) throws SQLException, SBPermissionException {
        WellList wl = getWellListService().getWellList(wellListID);
        try (PreparedStatement ps = database.prepareStatement("DELETE FROM " + DBTableName("WELLIST_MBR")
                + " WHERE wellist_id=? AND well_id=?")) {
            for (Well well : wells) {
                ps.setInt(1, wellListID);
                ps.setInt(2, well.getWellID());
                ps.executeUpdate();
                // An event fires for every given well, even one that was not in the list. Nothing
                // here commits.
                if (wl != null) {
                    wl.fireWellRemoved(well);
                }
            }
        }
    }

    /** Removes a well from every well list of a project. */
    public void removeWellFromProject(Well well, int projID) throws SQLException, SBPermissionException {
        for (WellList wl : getWellListService().getWellLists(projID)) {
            removeWellsFromWellList(Collections.singletonList(well), wl.getID());
        }
    }

    /** @return the ids of the projects a well is in */
    /** Database errors are passed on unchecked (SuppressedSQLException). */
    public Set<Integer> getProjIDs(Well well) {
        // The TreeSet returns project ids ascending. A workspace always gets an empty set, because
        // it has no well lists.
        Set<Integer> ids = new TreeSet<>();
        if (isWorkspace()) {
            return ids;
        }
        try (PreparedStatement ps = database.prepareStatement("SELECT DISTINCT l.proj_id FROM " + DBTableName("WELLIST")
                + " l, " + DBTableName("WELLIST_MBR") + " m WHERE l.wellist_id=m.wellist_id AND m.well_id=?")) {
            ps.setInt(1, well.getWellID());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    ids.add(rs.getInt(1));
                }
            }
        } catch (SQLException e) {
            throw SuppressedSQLException.withoutRollback(e);
        }
        return ids;
    }

    /** @return the ids of the wells in a well list, in id order */
    public List<Integer> getWellListWellIDs(int wellListID) throws SQLException {
        List<Integer> ids = new ArrayList<>();
        try (PreparedStatement ps = database.prepareStatement("SELECT well_id FROM " + DBTableName("WELLIST_MBR")
                + " WHERE wellist_id=? ORDER BY well_id")) {
            ps.setInt(1, wellListID);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    ids.add(rs.getInt(1));
                }
            }
        }
        return ids;
    }

    /**
     * @return the wells of a well list
     */
    public Iterator<Well> getWellIterator(int wellListID) throws SQLException, SBException {
        List<Well> list = new ArrayList<>();
        for (int wellID : getWellListWellIDs(wellListID)) {
            Well well;
            try {
                well = ((SBdb) this).getWell(wellID);
            } catch (SBException ex) {
                throw new SQLException("Can't read well " + wellID + ": " + ex.getMessage(), ex);
            }
            // Ids whose well can't be found are skipped. The list is built in full before the
            // iterator is returned.
            if (well != null) {
                list.add(well);
            }
        }
        return list.iterator();
    }

    // ------------------------------------------------------------------ database preferences

    /** @return a database-wide preference, or null when unset */
    public String getDatabasePref(String key) throws SQLException {
        if (isWorkspace()) {
            // Workspaces have no database preferences, so every key reads as unset.
            return null;
        }
        try (PreparedStatement ps = database.prepareStatement("SELECT pref_value FROM " + DBTableName("DBPREF") + " WHERE pref_key=?")) {
            ps.setString(1, key);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }

    /** @return a database-wide yes/no preference, or null when unset */
    public Boolean getDatabasePrefBool(String key) throws SQLException {
        String s = getDatabasePref(key);
        // An empty value counts as unset. Otherwise Boolean.valueOf is true only for "true",
        // ignoring case.
        return s == null || s.isEmpty() ? null : Boolean.valueOf(s);
    }

    public void putDatabasePref(String key, String value) throws SQLException {
        // The preference is replaced by deleting and then inserting. A null value just removes it.
        // Nothing here commits.
        try (PreparedStatement ps = database.prepareStatement("DELETE FROM " + DBTableName("DBPREF") + " WHERE pref_key=?")) {
            ps.setString(1, key);
            ps.executeUpdate();
        }
        if (value != null) {
            try (PreparedStatement ps = database.prepareStatement("INSERT INTO " + DBTableName("DBPREF") + " (pref_key, pref_value) VALUES (?,?)")) {
                ps.setString(1, key);
                ps.setString(2, value);
                ps.executeUpdate();
            }
        }
        // The in-memory preferences are updated too, so they match the database without a reload.
        SystemPreferences.getInstance().setPreference(key, value);
    }

    public void putDatabasePref(String key, boolean value) throws SQLException {
        putDatabasePref(key, Boolean.toString(value));
    }

    // ------------------------------------------------------------------ audit trail

    /** @return whether changes are recorded in AUDITTRAIL */
    /** Database errors are passed on unchecked (SuppressedSQLException). */
    public boolean getAuditTrail() {
        if (auditTrail == null) {
            Boolean b;
            try {
                b = getDatabasePrefBool(PREF_AUDITTRAIL);
            } catch (SQLException e) {
                throw SuppressedSQLException.withoutRollback(e);
            }
            // An unset preference means the audit trail is off. The answer is cached until
            // clearCaches.
            auditTrail = b != null && b;
        }
        return auditTrail;
    }

    public void setAuditTrail(boolean on) throws SQLException, SBPermissionException {
        putDatabasePref(PREF_AUDITTRAIL, on);
        // The cache is updated only after the store succeeded.
        auditTrail = on;
    }

    /**
     * Records changes in AUDITTRAIL, one row per description, when the audit trail is on.
     *
     * @param dataType the kind of data (e.g. "ANALYSES", "USERDEF")
     */
    /** Records a change of each item, described as the change, the item and where it is, in the audit trail. */
    public void updateAuditTrail(String dataType, String change, List<?> items, String where) throws SQLException {
        String[] descriptions = new String[items.size()];
        for (int i = 0; i < descriptions.length; i++) {
            // Each description joins the change, the item and the place with spaces, e.g.
            // "DELETE", [A, B], "in well 5" gives "DELETE A in well 5" and "DELETE B in well 5".
            descriptions[i] = change + " " + items.get(i) + " " + where;
        }
        updateAuditTrail(dataType, descriptions);
    }

    public void updateAuditTrail(String dataType, String[] descriptions) throws SQLException {
        // Workspaces never record an audit trail.
        if (isWorkspace() || !getAuditTrail()) {
            return;
        }
        Userdef u = getUser();
        try (PreparedStatement ps = database.prepareStatement("INSERT INTO " + DBTableName("AUDITTRAIL")
                + " (track_date, user_id, data_type, descrip) VALUES (?,?,?,?)")) {
            for (String d : descriptions) {
                // Each row gets its own timestamp. The user_id column receives the user's
                // abbreviation, or "" when no one is logged in.
                ps.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
                ps.setString(2, u == null ? "" : u.getAbr());
                ps.setString(3, dataType);
                ps.setString(4, d);
                ps.executeUpdate();
            }
        }
    }

    /**
     * @return the registered users and analysts with analyses in the wells of a project, of a
     * discipline (all for null), in abbreviation order
     */
    public List<Userdef> getAnalystsInProject(int projID, Discipline disc) throws SQLException {
        List<Userdef> list = new ArrayList<>();
        String sql = "SELECT DISTINCT a.usrid FROM " + DBTableName("ANALY_HDR") + " a, " + DBTableName("WELLIST_MBR")
                + " m, " + DBTableName("WELLIST") + " l WHERE a.well_id=m.well_id AND m.wellist_id=l.wellist_id AND l.proj_id=?"
                + (disc == null ? "" : " AND a.disc_id=?");
        try (PreparedStatement ps = database.prepareStatement(sql)) {
            ps.setInt(1, projID);
            if (disc != null) {
                ps.setString(2, String.valueOf(disc.getChar()));
            }
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    // Ids with no matching user are left out.
                    Userdef u = getUser(rs.getInt(1));
                    if (u != null) {
                        list.add(u);
                    }
                }
            }
        }
        Collections.sort(list);
        return list;
    }

    /** The licensee named in exported files. */
    public static final class LicenceCustomer {

        private final String company;
        private final String location;

        public LicenceCustomer(String company, String location) {
            this.company = company;
            this.location = location;
        }

        public String getCompany() {
            return company;
        }

        public String getLocation() {
            return location;
        }
    }

    /**
     * @return the licensee as stored in the database preferences LICENCE_COMPANY and
     * LICENCE_LOCATION (empty when not set)
     */
    public LicenceCustomer getLicenceCustomer() {
        // The licensee is read from SystemPreferences, which connect() loads from the database,
        // and not queried here.
        SystemPreferences prefs = SystemPreferences.getInstance();
        String company = prefs.getPreference("LICENCE_COMPANY");
        String location = prefs.getPreference("LICENCE_LOCATION");
        return new LicenceCustomer(company == null ? "" : company, location == null ? "" : location);
    }

    // ------------------------------------------------------------------ overlays

    /** @return all taxon overlays, in name order */
    public List<Overlay> getOverlays() throws SQLException {
        return Overlay.getOverlays((SBdb) this);
    }

    /** @return the overlay with the name (ignoring case), or null */
    public Overlay getOverlay(String name) throws SQLException {
        return Overlay.getOverlay((SBdb) this, name);
    }

    /** Stores a new overlay. */
    public void addOverlay(Overlay overlay) throws SQLException, SBException, SBPermissionException {
        overlay.insert();
    }

    // ------------------------------------------------------------------ web service descriptions

    public synchronized WebServiceDescriptionService getWebServiceDescriptionService() {
        if (webServiceDescriptionService == null) {
            webServiceDescriptionService = new WebServiceDescriptionService((SBdb) this);
        }
        return webServiceDescriptionService;
    }
}
