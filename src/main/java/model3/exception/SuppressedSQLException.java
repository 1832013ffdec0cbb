package model3.exception;

import java.sql.SQLException;

/**
 * An SQLException passed on unchecked, saying whether the model already rolled the transaction
 * back. The SQLException is the cause.
 */
public class SuppressedSQLException extends RuntimeException {

    private final boolean rolledBack;

    public SuppressedSQLException(SQLException cause, boolean rolledBack) {
        // Passing the cause's message keeps getMessage the same as the wrapped SQLException's.
        super(cause.getMessage(), cause);
        this.rolledBack = rolledBack;
    }

    /**
     * @return an exception for an error after which nothing was rolled back
     */
    public static SuppressedSQLException withoutRollback(SQLException cause) {
        return new SuppressedSQLException(cause, false);
    }

    /**
     * @return an exception for an error after which the transaction was rolled back
     */
    public static SuppressedSQLException withRollback(SQLException cause) {
        return new SuppressedSQLException(cause, true);
    }

    public boolean hasRolledBack() {
        return rolledBack;
    }

    @Override
    public synchronized SQLException getCause() {
        // The constructor takes only an SQLException as the cause, and a cause set in the
        // constructor cannot be replaced later, so this cast always holds.
        return (SQLException) super.getCause();
    }
}
