package com.stratadata.model3.project;

import java.util.List;
import model3.exception.SuppressedSQLException;

/**
 * Reads the well lists of projects.
 *
 * @param <T> the well list type
 */
public interface WellListRepository<T> {

    /** @return the well lists of a project, in name order */
    List<T> getWellLists(int projID) throws SuppressedSQLException;

    /** @return a well list by id, or null */
    T getWellList(int wellListID) throws SuppressedSQLException;

    /** @return whether the well is in any well list of the project */
    boolean isWellProjectMember(int projID, int wellID) throws SuppressedSQLException;
}
