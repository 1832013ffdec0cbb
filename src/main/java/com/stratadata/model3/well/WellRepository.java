package com.stratadata.model3.well;

import java.sql.SQLException;
import java.util.Iterator;

/**
 * Finds wells by ID, by project and by well list.
 *
 * @param <W> the well type handed out
 */
public interface WellRepository<W> {

    /** A well that can't be read is reported unchecked (IllegalStateException). */
    W getWellByID(int wellID) throws SQLException;

    /** Database errors are passed on unchecked (SuppressedSQLException). */
    Iterator<W> getProjectWells(int projectID);

    /** Database errors are passed on unchecked (SuppressedSQLException). */
    Iterator<W> getWellListWells(int wellListID);
}
