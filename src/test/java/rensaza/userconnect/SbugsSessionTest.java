package rensaza.userconnect;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.SQLException;
import java.sql.SQLNonTransientConnectionException;

import org.junit.jupiter.api.Test;

/**
 * The error handler offers to reconnect for a lost connection and rolls back for any other SQL
 * error; the session tells the two apart.
 */
class SbugsSessionTest {

    @Test
    void lostConnectionIsANetworkErrorOtherSqlErrorsAreNot() {
        // SQLState class 08 is the standard connection-exception class.
        assertTrue(SbugsSession.isNetworkError(new SQLException("Communication link failure", "08S01")));
        // This subclass counts as a network error even though it has no SQLState.
        assertTrue(SbugsSession.isNetworkError(new SQLNonTransientConnectionException("Connection is broken")));
        SQLException chained = new SQLException("Statement failed", "HY000");
        // The first state, HY000, is not a connection state. The chained next exception's state
        // is, and it decides the result.
        chained.setNextException(new SQLException("Connection reset", "08006"));
        assertTrue(SbugsSession.isNetworkError(chained));
        // Class 42 is a syntax or access error, so it is rolled back, not reconnected.
        assertFalse(SbugsSession.isNetworkError(new SQLException("Syntax error", "42000")));
    }
}
