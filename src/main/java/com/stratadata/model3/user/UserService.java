package com.stratadata.model3.user;

import com.stratadata.model3.Discipline;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import model3.SBdb;

/**
 * Finds the users of a data model, and adds analysts by abbreviation.
 */
public class UserService {

    private final SBdb sbdb;

    public UserService(SBdb sbdb) {
        this.sbdb = sbdb;
    }

    /**
     * @return all users and analysts, in abbreviation order
     * @throws IllegalStateException on a database error
     */
    public List<User> getAllUsers() {
        try {
            // The result is a new list, so a caller may change it without changing what sbdb
            // returned.
            return new ArrayList<>(sbdb.getUsers());
        } catch (SQLException ex) {
            // SQL errors come back unchecked, so callers need not declare them.
            throw new IllegalStateException(ex);
        }
    }

    /**
     * @return the user with the abbreviation (compared ignoring case)
     */
    public Optional<User> findUserByAbr(String abr) {
        try {
            // A person who is not there is an empty Optional, never null.
            return Optional.ofNullable(sbdb.getUser(abr));
        } catch (SQLException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * @return the user by id
     */
    public Optional<User> findUserByID(int userID) {
        try {
            return Optional.ofNullable(sbdb.getUser(userID));
        } catch (SQLException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * @return the user with the abbreviation, added as an analyst (no privileges) if there is none
     */
    public User findOrAddUser(String abr) {
        try {
            Userdef user = sbdb.getUser(abr);
            if (user == null) {
                // The new analyst takes the current user's discipline, or MICRO when there is no
                // current user or it has no discipline.
                Discipline disc = sbdb.getUser() != null && sbdb.getUser().getDiscipline() != null
                        ? sbdb.getUser().getDiscipline() : Discipline.MICRO;
                // Abbreviation and name are both the upper-cased abbreviation. Privilege 0 makes
                // the person an analyst only.
                user = sbdb.addUser(abr.toUpperCase(), abr.toUpperCase(), "", disc, null, "", 0);
            }
            return user;
        } catch (SQLException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
