package rensaza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import rensaza.userconnect.SbugsSession;

/**
 * The program's start (Rensaza.main) on an H2 database made from the shipped schema: the
 * connection named by a system property is opened, the analyst named by another logs in, and the
 * main window shows.
 */
class RensazaStartTest extends ProgramJobsTestBase {

    @Test
    void startShowsMainWindowLoggedInToTheDatabase() throws Exception {
        assertNotNull(db, "session database");
        assertTrue(db.isConnected());
        // The session singleton is checked as well as db, so the connection that start opened is
        // the one the rest of the program reaches through the session.
        assertEquals("taxa", SbugsSession.getSession().getConnection().getName());
        assertEquals("TA", db.getUser().getAbr());
        assertTrue(main.getTitle().contains("Test Analyst"), main.getTitle());
    }
}
