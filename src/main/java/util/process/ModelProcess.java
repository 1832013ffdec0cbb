package util.process;

import java.sql.SQLException;

import util.SBException;

/**
 * A change made in two parts that a caller runs separately: the database part, then (after
 * other work) the part that updates the objects held in memory.
 */
public interface ModelProcess {

    /**
     * Runs before doModelProcess, which updates the objects held in memory.
     */
    void doDatabaseProcess() throws SQLException, SBException;

    void doModelProcess();
}
