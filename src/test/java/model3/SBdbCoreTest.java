/*
 * Tests the core of SBdb on fresh in-memory H2 databases: login, the error report left by a
 * failing statement, user and per-object permissions, per-user last values, and project well lists
 * kept across a reconnect. connect opens an SBdb without logging in, and connectAs adds the login,
 * so each test decides which user each connection runs as. Permission checks use a separate
 * connection per user. Each check after a commit reads through a connection opened after that
 * commit.
 */
package model3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.stratadata.model3.Discipline;
import com.stratadata.model3.db.BasicConnectionFactory;
import com.stratadata.model3.db.ConnectionDetailsHelper;
import com.stratadata.model3.db.DBDriverType;
import com.stratadata.model3.user.Userdef;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import model3.project.Project;
import model3.project.WellList;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import util.SBException;
import util.SBPermissionException;
import util.exception.SqlCache;

/**
 * The core of the data model on an H2 database made from schema.sql: login, permissions, last
 * values and projects' well lists.
 */
class SBdbCoreTest {

    /**
     * Static, so every test instance gets the next number and its own database.
     */
    private static final AtomicInteger N = new AtomicInteger();
    private final String url = "jdbc:h2:mem:core" + N.incrementAndGet();
    private Connection holder;
    /**
     * A field rather than a local so the lambdas in assertThrows can refer to it.
     */
    private SBdb db;

    @BeforeEach
    void createDatabase() throws Exception {
        // schema.sql runs only through this first connection, which creates the database; the
        // holder also keeps the in-memory database open between SBdb connections.
        holder = DriverManager.getConnection(url + ";INIT=RUNSCRIPT FROM 'classpath:sql/schema.sql'");
    }

    /**
     * No login here, so the login test can try wrong credentials on a connection of its own.
     */
    private SBdb connect() throws Exception {
        SBdb sbdb = new SBdb();
        sbdb.connect(new BasicConnectionFactory(ConnectionDetailsHelper.getConnectionDetails(
                DBDriverType.H2, "localhost", false, url, null, null, null, false)));
        return sbdb;
    }

    private SBdb connectAs(String abr, String pwd) throws Exception {
        SBdb sbdb = connect();
        sbdb.login(abr, pwd);
        return sbdb;
    }

    @AfterEach
    void dropDatabase() throws Exception {
        // SHUTDOWN closes the database for all connections, including SBdb ones left open, which
        // drops the in-memory data.
        holder.createStatement().execute("SHUTDOWN");
    }

    /** A restrictable object of the test: object TEST 7 of the access tables. */
    private static SBRestrictable object(SBdb sbdb) {
        // A new object is made on every call and holds nothing but sbdb. What the permission
        // checks see comes from the access tables under type TEST and ID 7, not from any state in
        // the object.
        return new SBRestrictable() {
            public String getAclType() {
                return "TEST";
            }

            public int getAclID() {
                return 7;
            }

            public SBdb getAclDatabase() {
                return sbdb;
            }
        };
    }

    @Test
    void loginNeedsARegisteredUserAndTheRightPassword() throws Exception {
        db = connect();
        assertThrows(SBException.class, () -> db.login("SYS", "WRONG"));
        // AN is added with an empty password, and the login just below with that empty password is
        // refused.
        db.addUser("AN", "Analyst only", "", Discipline.PALY, null, "", 0);
        db.commit();
        assertThrows(SBException.class, () -> db.login("AN", ""));
        // The lower-case user name and password still log in as SYS.
        db.login("sys", "system");
        assertEquals("SYS", db.getUser().getAbr());
        assertTrue(db.getUserID() > 0);
    }

    @Test
    void theStatementThatFailedIsKeptForTheErrorReport() throws Exception {
        db = connect();
        // The table is dropped through the holder behind SBdb's back, so the query behind login
        // fails with an SQLException.
        holder.createStatement().execute("DROP TABLE USERDEF CASCADE");
        assertThrows(SQLException.class, () -> db.login("SYS", "SYSTEM"));
        // After the failure, SqlCache.getSql() holds the statement that failed; it is also the
        // assertion message, so a failed check shows the statement.
        assertTrue(SqlCache.getSql().contains("USERDEF"), SqlCache.getSql());
    }

    @Test
    void permissionIsRefusedToAUserWithoutIt() throws Exception {
        db = connectAs("SYS", "SYSTEM");
        db.addUser("RO", "Reader", "", Discipline.MICRO, null, "PW", Userdef.PRIV_READ);
        db.addUser("US", "User", "", Discipline.MICRO, null, "PW", 3);
        // The privilege values 3 and 1027 are passed as the code stores them; only PRIV_READ has a
        // name here.
        db.addUser("KU", "Key user", "", Discipline.MICRO, null, "PW", 1027);
        db.commit();

        SBdb reader = connectAs("RO", "PW");
        assertFalse(SBRestrictable.canWrite(reader));
        // A read-only user is refused both the general write check and deleting another user.
        assertThrows(SBPermissionException.class, () -> reader.deleteUser("US"));

        SBdb user = connectAs("US", "PW");
        assertTrue(SBRestrictable.canWrite(user));
        assertTrue(object(user).canWrite(user, null));
        // An ordinary user may write object TEST 7 while it is unrestricted, but may not restrict
        // it.
        assertThrows(SBPermissionException.class, () -> object(user).updateAcm(user, null, SBRestrictable.ACM_RESTRICTED_RW));

        SBdb key = connectAs("KU", "PW");
        // The key user first puts himself on the object's list, then sets the restricted mode. The
        // commit stores both for the connections opened after it.
        object(key).setAcl(key, Set.of(key.getUser()), SBRestrictable.ACM_RESTRICTED_RW);
        object(key).updateAcm(key, null, SBRestrictable.ACM_RESTRICTED_RW);
        key.commit();
        assertTrue(object(key).canWrite(key, null));

        // A connection opened after the commit sees the restriction; US is not on the list, so it
        // can neither write nor restrict. SYS can still write.
        SBdb user2 = connectAs("US", "PW");
        assertFalse(object(user2).canWrite(user2, null));
        assertFalse(object(user2).canRestrict(user2, null));
        SBdb sys = connectAs("SYS", "SYSTEM");
        assertTrue(object(sys).canWrite(sys, null));
    }

    @Test
    void lastValuesAreKeptPerUserOnceAndDeleted() throws Exception {
        db = connectAs("SYS", "SYSTEM");
        db.addUser("US", "User", "", Discipline.MICRO, null, "PW", 3);
        db.commit();

        Lastval.putString(db, "PATH", "/a");
        // The second put replaces the first; the count query below checks that there is still one
        // PATH row.
        Lastval.putString(db, "PATH", "/b");
        Lastval.putInt(db, "SMPSS_1", 5);
        Lastval.putInt(db, "SMPSS_2", 6);
        Lastval.putInt(db, "OTHER", 7);
        db.commit();
        assertEquals("/b", Lastval.getString(db, "PATH"));
        try (Statement stmt = db.getDatabase().createStatement();
                ResultSet rs = stmt.executeQuery("SELECT COUNT(*) FROM LASTVAL WHERE keyword='PATH'")) {
            rs.next();
            assertEquals(1, rs.getInt(1));
        }

        SBdb other = connectAs("US", "PW");
        // Values are kept per user, so US sees neither PATH nor OTHER. The empty string and the
        // default −1 are returned for missing keys.
        assertEquals("", Lastval.getString(other, "PATH"));
        assertEquals(-1, Lastval.getInt(other, "OTHER", -1));

        // deleteLike removes every key starting with SMPSS, both SMPSS_1 and SMPSS_2, and leaves
        // OTHER. A missing key then reads as 0 with getInt without a default.
        Lastval.deleteLike(db, "SMPSS");
        Lastval.delete(db, "PATH");
        assertEquals(0, Lastval.getInt(db, "SMPSS_1"));
        assertEquals(0, Lastval.getInt(db, "SMPSS_2"));
        assertEquals(7, Lastval.getInt(db, "OTHER"));
        assertEquals("", Lastval.getString(db, "PATH"));

        // A workspace built on db. tryPutString there stores nothing that tryGetString gives back,
        // and neither call throws.
        SBdb ws = new SBdb(db);
        Lastval.tryPutString(ws, "PATH", "/ws");
        assertEquals("", Lastval.tryGetString(ws, "PATH"));
    }

    @Test
    void projectWellListIsKeptAcrossAReconnect() throws Exception {
        db = connectAs("SYS", "SYSTEM");
        int wellID;
        // The well is inserted with plain SQL, and its ID is taken from the generated key.
        try (PreparedStatement ps = db.getDatabase().prepareStatement(
                "INSERT INTO WELLS (well_name, well_code) VALUES ('Well A', 'A-1')", Statement.RETURN_GENERATED_KEYS)) {
            ps.executeUpdate();
            ResultSet rs = ps.getGeneratedKeys();
            rs.next();
            wellID = rs.getInt(1);
        }
        Project project = db.addProject("North Sea", "test");
        WellList list = db.getDefaultWellList(project.getID(), false);
        assertNotNull(list);
        db.addWellsToWellList(Collections.singletonList(db.getWell(wellID)), list.getID());
        // Adding the same well twice leaves one member, as the iterator after the reconnect shows.
        db.addWellsToWellList(Collections.singletonList(db.getWell(wellID)), list.getID());
        db.commit();
        // Closing and reconnecting makes every later check read committed rows.
        db.close();

        db = connectAs("SYS", "SYSTEM");
        // The project is found by its name in lower case.
        Project again = db.getProject("north sea");
        assertNotNull(again);
        List<WellList> lists = db.getWellListService().getWellLists(again.getID());
        assertEquals(1, lists.size());
        Iterator<Well> it = db.getWellIterator(lists.get(0).getID());
        assertEquals(wellID, it.next().getWellID());
        assertFalse(it.hasNext());
        assertTrue(db.getWellListService().isWellProjectMember(again.getID(), wellID));
        assertEquals(Set.of(again.getID()), db.getProjIDs(db.getWell(wellID)));
    }
}
